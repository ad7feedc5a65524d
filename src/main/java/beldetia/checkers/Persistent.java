package beldetia.checkers;

import com.beldetia.common.annotations.PublicApi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks checker fields to be persisted.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@PublicApi
public @interface Persistent {

    /**
     * Alias property name needed for persistence
     */
    String alias() default "";

    /**
     * Format pattern of the persisted value
     */
    String format() default "";

}
