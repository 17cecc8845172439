// Stand-in for the support annotations' @Nullable (obfuscated name ag): a marker, no checks.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ag {
}
