package beldetia.checkers;

import com.beldetia.common.annotations.PublicApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to be used on classes implementing {@link Checker}. Use the
 * provided accessor functions to query the properties e.g. {@link Checker}
 * description or localized names.
 */
@Retention(RetentionPolicy.RUNTIME)
@PublicApi
public @interface CheckerInfo {

    /**
     * This string is the globally unique identifier for the checker to be
     * created.
     */
    String name() default "Unnamed";

    /**
     * This name appears in the Checkers menu, it does not need to be globally unique.
     */
    String localMenuName() default "Unnamed";

    /**
     * Message displayed when there is no problem with the molecule.
     */
    String noErrorMessage() default "No problems found";

    /**
     * Message displayed when there is exactly one problem with the molecule.
     */
    String oneErrorMessage() default "problem found";

    /**
     * Message displayed when there are more than one problems.
     */
    String moreErrorMessage() default "problems found";

    /**
     * Help text of the checker.
     */
    String helpText() default "";

    /**
     * Description of checker.
     */
    String description() default "No description";

    /**
     * The resource path of the icon.
     */
    String iconPath() default "";

    /**
     * The class name of the Checker editor form to load.
     */
    String editorClassName() default  "beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor";

    /**
     * The severity of the Checker instance, defaults to WARNING.
     */
    CheckerSeverity severity() default CheckerSeverity.WARNING;

    /**
     * The String to be used as the Checker action id for a Checker to create.
     * Multiple tokens can be listed separated with commas.
     */
    String actionStringToken() default "";

}
