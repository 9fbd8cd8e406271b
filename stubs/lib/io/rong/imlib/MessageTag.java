// Stand-in for Rong IM (io.rong.imlib.MessageTag): names a message type and whether it is stored
// and counted as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    // Counted messages are also stored.
    int ISCOUNTED = 3;

    String value();

    int flag() default NONE;
}
