package beldetia.standardizer;

import com.beldetia.common.annotations.PublicApi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks standardizer action fields to be persisted in the XML and action string configurations.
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
     * Format of a persisted molecule valued field
     */
    String format() default "";

}
