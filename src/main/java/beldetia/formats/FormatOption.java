package beldetia.formats;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an options class as one option of its {@link Format}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FormatOption {

    /**
     * The option's name.
     */
    String name();

    /**
     * A one-line description of the option.
     */
    String description() default "";

    /**
     * The option's code in the option string. A {@code %s} is replaced by the field's value; any
     * other code is written when a boolean field is true.
     */
    String string();

    /**
     * Position of the option in the option string; lower comes first.
     */
    int order() default 0;
}
