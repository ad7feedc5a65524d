package beldetia.common.swing.io.input.handler;

import beldetia.common.swing.io.FileContentAdaptor;
import beldetia.common.swing.io.input.InputHandler;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.Map;

/**
 * Replaces the content of the component with the structures read, after handing it the display
 * settings stored in the file.
 */
public class OpenInputHandler implements InputHandler {

    @Override
    public void handleInput(final FileContentAdaptor adaptor, final Map<Integer, Molecule> molecules,
                            final boolean notSelected, final File openedFile,
                            final MPropertyContainer globalProperties) {
        adaptor.setLoadedGUIProperties(globalProperties);
        adaptor.setMoleculesFromFile(openedFile, molecules, notSelected);
    }
}
