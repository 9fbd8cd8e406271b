package mobi.brisatia.mobile.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE clause shared by QueryBuilder and UpdateBuilder: terms joined by AND, each value a
 * bind argument.
 */
class Where {
    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    /** column operator ?; a null value reads as IS NULL for "=" and IS NOT NULL otherwise. */
    void add(String column, Object value, String operator) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('"').append(column).append('"');
        if (value == null) {
            clause.append("=".equals(operator.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            clause.append(' ').append(operator).append(" ?");
            args.add(String.valueOf(value));
        }
    }

    String clause() {
        return clause.length() == 0 ? null : clause.toString();
    }

    String[] args() {
        return args.toArray(new String[0]);
    }
}
