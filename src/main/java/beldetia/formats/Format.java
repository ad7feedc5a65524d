package beldetia.formats;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the file format that an import or export options class stands for.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Format {

    /**
     * The format name, as used in format strings such as {@code "pdb:c"}.
     */
    String name();

    /**
     * The text put between two options in the option string; empty when options follow each
     * other directly.
     */
    String separator() default "";
}
