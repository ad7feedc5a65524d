/*
 * Runtime-retained annotation that names, as plain strings, what a fixer class declares it fixes.
 */
package beldetia.fixers;

import com.beldetia.common.annotations.PublicApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@PublicApi
public @interface FixesExternal {

    String [] value();
}
