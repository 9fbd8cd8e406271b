package mobi.brisatia.mobile.db;

import android.content.ContentValues;

/**
 * An UPDATE on the table of a class: the rows matching the terms get the values set.
 */
public class UpdateBuilder {
    final Class<?> clazz;
    final Where where = new Where();
    final ContentValues values = new ContentValues();

    public UpdateBuilder(Class<?> clazz) {
        this.clazz = clazz;
    }

    /** Adds the term "column operator value" that rows must match. */
    public UpdateBuilder addQuery(String column, Object value, String operator) {
        where.add(column, value, operator);
        return this;
    }

    public UpdateBuilder setValue(String column, Object value) {
        TableInfo.put(values, column, value);
        return this;
    }
}
