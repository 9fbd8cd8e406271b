package mobi.brisatia.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the objects of one annotated class in its table; rows are found by their
 * primary key. Failures come out as android.database.SQLException.
 */
public class Dao<T, ID> {
    private final CoreSQLiteOpenHelper helper;
    private final TableInfo<T> table;

    Dao(CoreSQLiteOpenHelper helper, Class<T> clazz) {
        this.helper = helper;
        this.table = new TableInfo<>(clazz);
        if (table.idField == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no primary key");
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private String idWhere() {
        return "\"" + table.idField.getName() + "\" = ?";
    }

    /** Inserts the object and returns its row id; an unset id is filled in from SQLite. */
    public int create(T object) {
        ContentValues values = table.values(object);
        if (!table.hasNoId(object)) {
            TableInfo.put(values, table.idField.getName(), table.idValue(object));
        }
        long rowId = db().insertOrThrow(table.name, null, values);
        if (table.hasNoId(object)) {
            table.setId(object, rowId);
        }
        return (int) rowId;
    }

    /** Writes every column of the object's row; returns the rows changed. */
    public int update(T object) {
        return update(object, new String[0]);
    }

    /** Writes only the given columns (all when none is given) of the object's row. */
    public int update(T object, String... columns) {
        return db().update(table.name, table.values(object, columns), idWhere(),
                new String[]{String.valueOf(table.idValue(object))});
    }

    /** Writes the given columns of each object, in one transaction; returns the rows changed. */
    public int update(List<T> objects, String... columns) {
        SQLiteDatabase db = db();
        int count = 0;
        db.beginTransaction();
        try {
            for (T object : objects) {
                count += update(object, columns);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int update(UpdateBuilder builder) {
        return db().update(table.name, builder.values, builder.where.clause(), builder.where.args());
    }

    public List<T> query(QueryBuilder builder) {
        return query(builder.where.clause(), builder.where.args(), builder.orderBy);
    }

    public List<T> queryForAll() {
        return query(null, null, null);
    }

    /** The object with that id, or null. */
    public T queryForId(ID id) {
        List<T> list = query(idWhere(), new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<T> query(String where, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db().query(table.name, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T object = table.newObject();
                table.fill(object, cursor);
                list.add(object);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Reloads the object from its row; returns 1, or 0 when the row is gone. */
    public int refresh(T object) {
        Cursor cursor = db().query(table.name, null, idWhere(),
                new String[]{String.valueOf(table.idValue(object))}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                table.fill(object, cursor);
                return 1;
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    public int delete(T object) {
        return db().delete(table.name, idWhere(), new String[]{String.valueOf(table.idValue(object))});
    }

    public int deleteById(ID id) {
        return db().delete(table.name, idWhere(), new String[]{String.valueOf(id)});
    }

    public int deleteAll() {
        return db().delete(table.name, null, null);
    }
}
