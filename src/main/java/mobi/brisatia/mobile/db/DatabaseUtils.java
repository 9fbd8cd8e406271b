package mobi.brisatia.mobile.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and drops the tables of annotated classes.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /** CREATE TABLE for the class's @DatabaseTable with a column per @DatabaseField. */
    public static void createTable(SQLiteDatabase db, Class<?> clazz) {
        TableInfo<?> table = new TableInfo<>(clazz);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table.name + "\" (" + table.columnsSql() + ")");
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS \"" + tableName + "\"");
    }
}
