// Stand-in for tracking.annotation.TrackedAnnotation, a marker a build plugin left on tracked
// classes. It carries no behaviour.
package tracking.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface TrackedAnnotation {
}
