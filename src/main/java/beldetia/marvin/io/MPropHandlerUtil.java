package beldetia.marvin.io;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MMoleculeProp;

import java.io.IOException;

/**
 * The property conversion service of the structure model, listed in {@code META-INF/services};
 * it hands on to {@link MPropHandler}.
 */
public class MPropHandlerUtil implements MPropHandlerIface {

    @Override
    public String convertToString(MProp mProp, String exportSettingString) {
        return MPropHandler.convertToString(mProp, exportSettingString);
    }

    /**
     * @param exportSettingString the key of the property
     */
    @Override
    public String convertToString(MPropertyContainer mpc, String exportSettingString) {
        return MPropHandler.convertToString(mpc, exportSettingString);
    }

    @Override
    public String convertToString(MProp mProp, String exportSettingString, int precisionHint) {
        return MPropHandler.convertToString(mProp, exportSettingString, precisionHint);
    }

    @Override
    public MMoleculeProp createMMoleculeProp(String string) throws IOException {
        return MPropHandler.createMMoleculeProp(string);
    }

    @Override
    public Molecule parseMolecule(String string) throws IOException {
        return MPropHandler.parseMolecule(string);
    }
}
