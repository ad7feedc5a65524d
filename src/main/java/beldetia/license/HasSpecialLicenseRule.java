package beldetia.license;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class whose licence rule differs from the one of the product it belongs to, for example
 * a class that is free to use inside a licensed module, or one that checks a licence of its own.
 */
@Documented
@Target(ElementType.TYPE)
public @interface HasSpecialLicenseRule {
}
