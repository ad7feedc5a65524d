/*
 * Annotation read at runtime by StandardizerActionDescriptor's constructor; token and tag values
 * are single comma-separated strings, and license defaults to "Standardizer".
 */
package beldetia.standardizer;

import com.beldetia.common.annotations.PublicApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@PublicApi
public @interface StandardizerActionInfo {

	public static final String NO_LICENSE_REQUIRED = "no license";
	
	String name() default "Unnamed";
	
	String helpText() default "";
	
	String description() default "No description";
	
	String iconPath() default "";
	
	String actionStringToken() default "";
	
	String tags() default "";
	
	String xmlToken() default "";

	String editorClassName() default "";

	String license() default "Standardizer";
}
