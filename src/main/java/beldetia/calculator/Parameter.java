package beldetia.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a calculator, one of its settings or one value of a setting for the command line.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Parameter {

    /**
     * @return the long option name or the value name
     */
    String name() default "";

    /**
     * @return the one letter option name
     */
    String shortName() default "";

    String description() default "";
}
