/*
 * Registers the CDX format. A CDX parser factory recognizes input, and a CDX importer factory
 * builds importers. The "cdx" extension matches in any letter case, and the format is flagged
 * binary.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.cambridgesoft.cdx.CdxImporterFactory;
import com.beldetia.noam.parsers.cambridgesoft.cdx.CdxParserFactory;

class CdxImporterModule extends AbstractImporterModule {

    CdxImporterModule() {
        super(new CdxParserFactory(), new CdxImporterFactory());
    }

    @Override
    boolean isExtension(final String fileExtension) {
        return "cdx".equalsIgnoreCase(fileExtension);
    }

    @Override
    public boolean isBinary() {
        return true;
    }
}
