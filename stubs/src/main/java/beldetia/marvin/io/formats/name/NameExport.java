/*
 * Stand-in for the IUPAC naming engine (structure to name), which is not part of this code.
 * The "name" export refuses every molecule, so callers get the MolExportException they handle.
 */
package beldetia.marvin.io.formats.name;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.Molecule;

/**
 * Export module of the "name" format. Naming is not available: every conversion is refused.
 */
public class NameExport extends MolExportModule {

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        throw new MolExportException("IUPAC naming is not available.");
    }
}
