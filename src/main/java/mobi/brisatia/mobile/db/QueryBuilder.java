package mobi.brisatia.mobile.db;

/**
 * A SELECT on the table of a class: terms joined by AND, and an ORDER BY.
 */
public class QueryBuilder {
    final Class<?> clazz;
    final Where where = new Where();
    String orderBy;

    public QueryBuilder(Class<?> clazz) {
        this.clazz = clazz;
    }

    /** Adds the term "column operator value", e.g. addQuery("search", 0, "!="). */
    public QueryBuilder addQuery(String column, Object value, String operator) {
        where.add(column, value, operator);
        return this;
    }

    /** The ORDER BY clause, e.g. "sno asc". */
    public QueryBuilder orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }
}
