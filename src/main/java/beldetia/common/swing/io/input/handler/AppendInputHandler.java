package beldetia.common.swing.io.input.handler;

import beldetia.common.swing.io.FileContentAdaptor;
import beldetia.common.swing.io.input.InputHandler;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adds the structures read to the content of the component, in the order of their records.
 */
public class AppendInputHandler implements InputHandler {

    @Override
    public void handleInput(final FileContentAdaptor adaptor, final Map<Integer, Molecule> molecules,
                            final boolean notSelected, final File openedFile,
                            final MPropertyContainer globalProperties) {
        adaptor.appendMolecules(new ArrayList<>(new TreeMap<>(molecules).values()));
    }
}
