/*
 * Declares a runtime-retained annotation that holds one required value and an optional array of
 * alternates, empty by default.
 */
package annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AlternateAlias {
    String[] alternate() default {};
    String value();
}
