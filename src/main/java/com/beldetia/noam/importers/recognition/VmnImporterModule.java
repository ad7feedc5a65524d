/*
 * Registers the VMN format with its parser and importer factories. It matches the "vmn" extension
 * in any letter case and flags the format as binary rather than text.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.thomson.vmn.VmnImporterFactory;
import com.beldetia.noam.parsers.thomson.vmn.VmnParserFactory;

class VmnImporterModule extends AbstractImporterModule {

    VmnImporterModule() {
        super(new VmnParserFactory(), new VmnImporterFactory());
    }

    @Override
    boolean isExtension(final String fileExtension) {
        return "vmn".equalsIgnoreCase(fileExtension);
    }

    @Override
    public boolean isBinary() {
        return true;
    }
}
