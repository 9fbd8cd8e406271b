package mobi.brisatia.mobile.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stores a field in the column of its own name. An int primary key is the row id, given by
 * SQLite when it is 0 at insert.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
    boolean notNull() default false;

    boolean primaryKey() default false;
}
