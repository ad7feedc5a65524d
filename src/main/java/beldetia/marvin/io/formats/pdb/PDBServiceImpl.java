package beldetia.marvin.io.formats.pdb;

import beldetia.formats.MolInputStream;
import beldetia.formats.service.PDBService;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

import java.io.IOException;

/**
 * Implementation for PDBService interface for creating MRecordReader, MolExportModule and MolImportModule
 *  objects to handle PDB file format
 */
public class PDBServiceImpl implements PDBService {
    public MRecordReader createPDBRecordReader(MolInputStream mis, String opts) throws IOException {
        return new PDBRecordReader(mis, opts);
    }

    public MolImportModule createPDBImport() {
        return new PDBImport();
    }

    /**
     * The encoding argument is not used; every call returns a new, independent exporter.
     */
    public MolExportModule createPDBExport(String enc) {
        return new PDBExport();
    }
}
