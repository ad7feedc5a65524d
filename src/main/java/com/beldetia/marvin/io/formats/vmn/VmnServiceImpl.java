/*
 * Factory for the vmn record reader, import module and export module; each call builds a new
 * instance.
 */
package com.beldetia.marvin.io.formats.vmn;

import beldetia.formats.MolInputStream;
import beldetia.formats.service.VmnService;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

import java.io.IOException;

public class VmnServiceImpl implements VmnService {

    @Override
    public MRecordReader createVmnRecordReader(MolInputStream mis, String opts) throws IOException {
        return new VmnRecordReader(mis, opts);
    }

    @Override
    public MolImportModule createVmnImport() {
        // The returned module still needs initMolImport with a stream before readMol can run.
        return new VmnImport();
    }

    @Override
    public MolExportModule createVmnExport(final String enc) {
        return new VmnExport();
    }
}
