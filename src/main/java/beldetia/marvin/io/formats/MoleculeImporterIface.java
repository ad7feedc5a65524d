package beldetia.marvin.io.formats;

import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads molecules one after another from an input.
 */
public interface MoleculeImporterIface extends Closeable {

    /**
     * Reads the next molecule.
     *
     * @return the molecule, or null at the end of the input
     */
    Molecule read() throws IOException;

    @Override
    void close() throws IOException;
}
