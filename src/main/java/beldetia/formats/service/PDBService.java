package beldetia.formats.service;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

import java.io.IOException;

/**
 * Supplies the PDB record reader, import and export modules; found through
 * {@link java.util.ServiceLoader} when the PDB format is on the class path.
 */
public interface PDBService {

    MRecordReader createPDBRecordReader(MolInputStream mis, String opts) throws IOException;

    MolImportModule createPDBImport();

    /**
     * @param enc the output encoding, or null for the default
     */
    MolExportModule createPDBExport(String enc);
}
