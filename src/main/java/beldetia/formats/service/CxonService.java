package beldetia.formats.service;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

import java.io.IOException;

/**
 * Supplies the CXON record reader, import and export modules; found through
 * {@link java.util.ServiceLoader} when the CXON format is on the class path.
 */
public interface CxonService {

    MRecordReader createCxonRecordReader(MolInputStream mis, String opts) throws IOException;

    MolImportModule createCxonImport();

    /**
     * @param enc the output encoding, or null for the default
     */
    MolExportModule createCxonExport(String enc);
}
