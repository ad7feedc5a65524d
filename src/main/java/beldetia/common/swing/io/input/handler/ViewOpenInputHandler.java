package beldetia.common.swing.io.input.handler;

import beldetia.common.swing.io.FileContentAdaptor;
import beldetia.common.swing.io.input.InputHandler;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.Map;

/**
 * Input handler that prints the opened molecules to the standard output and then passes
 * them to the adaptor.
 */
public class ViewOpenInputHandler implements InputHandler
{

    @Override
    public void handleInput(
        final FileContentAdaptor adaptor,
        final Map<Integer, Molecule> molecules,
        final boolean notSelected,
        final File openedFile,
        final MPropertyContainer globalProperties) {
        // Numbering starts at 1 and follows the map's iteration order, not its integer keys.
        int i = 0;
        for (final Molecule mol : molecules.values()) {
            System.out.println(++i + ":\t" + mol);
        }
        // The molecules are printed first, then the same map is handed to the adaptor.
        adaptor.setMoleculesFromFile(openedFile, molecules, notSelected);
    }

}
