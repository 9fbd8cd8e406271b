/*
 * Wraps a platform SQLiteOpenHelper that is made lazily by open and forwards its create and
 * upgrade callbacks to the subclass's abstract methods. Calls must follow the order open, then
 * getWritableDatabase or Dao use, then optionally close; using the database while it is not open
 * throws. All methods synchronize on this object.
 */
package mobi.brisatia.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's database: a subclass names it and gives its version, creates its tables and upgrades
 * them; open(Context) opens it and getDao hands out one Dao per class.
 */
public abstract class CoreSQLiteOpenHelper {
    /**
     * Null before open and again after close; getWritableDatabase throws while it is null.
     */
    private SQLiteOpenHelper helper;
    /**
     * Cached Daos survive close and a later open, since each Dao asks this object for the database
     * on every call.
     */
    private final Map<Class<?>, Dao<?, ?>> daos = new HashMap<>();

    public abstract String getDataBaseName();

    public abstract int getDataBaseVersion();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Opens (creating or upgrading as needed) the database file. */
    public synchronized void open(Context context) {
        // A second open is a no-op, even when it is given a different context.
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context, getDataBaseName(), null, getDataBaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                CoreSQLiteOpenHelper.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                CoreSQLiteOpenHelper.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
        // Forces the file to be created or upgraded now rather than at the first query.
        helper.getWritableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (helper == null) {
            throw new IllegalStateException("Database " + getDataBaseName() + " is not open");
        }
        return helper.getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T, ID> Dao<T, ID> getDao(Class<T> clazz) {
        Dao<?, ?> dao = daos.get(clazz);
        if (dao == null) {
            // The Dao constructor throws for a class without a primary key, so nothing is cached
            // in that case.
            dao = new Dao<T, ID>(this, clazz);
            daos.put(clazz, dao);
        }
        return (Dao<T, ID>) dao;
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
