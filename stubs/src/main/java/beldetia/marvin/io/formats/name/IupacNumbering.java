/*
 * Stand-in for the IUPAC naming engine, which is not part of this code: atom numbering follows the
 * name, so it is refused like the "name" export.
 */
package beldetia.marvin.io.formats.name;

import beldetia.marvin.io.IupacNumberingInterface;
import beldetia.struc.Molecule;

/**
 * IUPAC atom numbering. Naming is not available: every call throws
 * {@link UnsupportedOperationException}.
 */
public class IupacNumbering implements IupacNumberingInterface {

    @Override
    public String[] numberMolecule(Molecule mol) {
        throw new UnsupportedOperationException("IUPAC naming is not available.");
    }
}
