/*
 * Declares a service that turns molecule properties and property containers into strings under
 * export settings, and parses strings back into a property or a molecule; instanceOrNull hands out
 * the lazily loaded implementation from ServiceInstances.
 */
package beldetia.core.spi;

import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MMoleculeProp;

import java.io.IOException;

public interface MPropHandlerIface {

    /**
     * There is no throwing variant here, unlike the cleaner and hydrogenize services, so callers
     * must check for null.
     */
    static MPropHandlerIface instanceOrNull() {
        return ServiceInstances.MPROP_HANDLER.get();
    }

    String convertToString(MProp mProp, String exportSettingString);

    String convertToString(MPropertyContainer mpc, String exportSettingString);

    String convertToString(MProp mProp, String exportSettingString, int precisionHint);

    MMoleculeProp createMMoleculeProp(String string) throws IOException;

    Molecule parseMolecule(String string) throws IOException;
}
