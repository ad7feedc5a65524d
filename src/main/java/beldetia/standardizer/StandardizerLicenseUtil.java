/*
 * Enforces the "Standardizer" license for an action class unless the class is one of six listed
 * action classes. For those six, the check returns without consulting LicenseHandler.
 */
package beldetia.standardizer;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.standardizer.actions.AddExplicitHydrogensAction;
import beldetia.standardizer.actions.AromatizeAction;
import beldetia.standardizer.actions.DearomatizeAction;
import beldetia.standardizer.actions.RemoveExplicitHydrogensAction;
import beldetia.standardizer.actions.StereoCleanAction;
import beldetia.standardizer.actions.WedgeCleanAction;

import java.util.List;

final class StandardizerLicenseUtil {

    /**
     * contains uses class equality, so a subclass of a listed class is still checked.
     */
    private static final List<Class<?>> NO_LICENSE_ACTION_CLASSES = List.of(
			WedgeCleanAction.class,
			RemoveExplicitHydrogensAction.class,
			DearomatizeAction.class,
			AromatizeAction.class,
			StereoCleanAction.class,
			AddExplicitHydrogensAction.class);

	static void checkLicense(Class<?> target, String licenseEnvironment) throws LicenseException {
		if (NO_LICENSE_ACTION_CLASSES.contains(target)) {
			return;
		}
		// Any LicenseException from the handler propagates to the caller.
		LicenseHandler.getInstance().checkLicense("Standardizer", licenseEnvironment);
	}

}
