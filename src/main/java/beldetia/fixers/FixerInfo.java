/*
 * Runtime-retained annotation that gives a fixer class its display name, description,
 * action-string token and priority, so they can be read by reflection.
 */
package beldetia.fixers;

import com.beldetia.common.annotations.PublicApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@PublicApi
public @interface FixerInfo {

    String name() default "Unnamed";

    String description() default "No description";

    String actionStringToken() default "";

    /**
     * Default value: 50
     */
    int priority() default 50;
}
