package beldetia.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a calculation method as a command of the calculator command line.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

    /**
     * The groups commands are listed in.
     */
    enum Group {
        CHARGE,
        PARTITIONING,
        PROTONATION
    }

    String name();

    String description() default "";

    String example() default "";

    Group group();

    /**
     * @return default option values, e.g. "a=2 b=2"
     */
    String defaults() default "";

    String options() default "";

    /**
     * @return the short option names the command does not take, separated by spaces
     */
    String exclude() default "";
}
