/*
 * Registers the RGfile format. The RGfile parser factory recognizes input, and the RGfile importer
 * factory builds importers. Its extension is "rgfile" in any letter case.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.mdl.v2.rgfile.RgFileImporterFactory;
import com.beldetia.noam.parsers.mdl.rgfile.RgFileParserFactory;

class RgFileImporterModule extends AbstractImporterModule {

    RgFileImporterModule() {
        super(new RgFileParserFactory(), new RgFileImporterFactory());
    }

    @Override
    boolean isExtension(final String fileExtension) {
        return "rgfile".equalsIgnoreCase(fileExtension);
    }
}
