// Stand-in for the support annotations' @RequiresApi (obfuscated name ak): b is the API level; a marker, no checks.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ak {
    int b() default 1;
}
