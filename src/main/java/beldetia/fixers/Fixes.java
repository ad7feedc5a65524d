/*
 * Runtime-retained annotation that lists the checker error types a fixer class declares it can
 * repair.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;

import com.beldetia.common.annotations.PublicApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@PublicApi
public @interface Fixes {

    StructureCheckerErrorType[] value();
}
