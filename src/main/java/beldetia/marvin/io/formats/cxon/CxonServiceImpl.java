/*
 * Service entry point that hands out a new CXON record reader, import module or export module on
 * each call; the encoding argument is not used.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.formats.MolInputStream;
import beldetia.formats.service.CxonService;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

import java.io.IOException;

public class CxonServiceImpl implements CxonService {

    @Override
    public MRecordReader createCxonRecordReader(MolInputStream mis, String opts) throws IOException {
        return new CxonRecordReader(mis, opts);
    }

    @Override
    public MolImportModule createCxonImport() {
        return new CxonImport();
    }

    @Override
    public MolExportModule createCxonExport(String enc) {
        return new CxonExport();
    }

}
