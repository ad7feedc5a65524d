/*
 * Stand-in for the name to structure engine, which is not part of this code.
 * The "name" import refuses every name, so callers get the MolFormatException they handle.
 */
package beldetia.marvin.io.formats.name;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Import module of the "name" format. Name to structure conversion is not available: every
 * record is refused.
 */
public class NameImport extends MolImportModule {

    @Override
    public boolean readMol(Molecule m) throws IOException {
        throw new MolFormatException("Name to structure conversion is not available.");
    }
}
