package beldetia.formats.service;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

import java.io.IOException;

/**
 * Supplies the VMN record reader, import and export modules; found through
 * {@link java.util.ServiceLoader} when the VMN format is on the class path.
 */
public interface VmnService {

    MRecordReader createVmnRecordReader(MolInputStream mis, String opts) throws IOException;

    MolImportModule createVmnImport();

    /**
     * @param enc the output encoding, or null for the default
     */
    MolExportModule createVmnExport(String enc);
}
