/*
 * Registers the MRV format with its parser and importer factories. Its extension is "mrv",
 * compared without regard to letter case, and the format is treated as text.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.beldetia.mrv.MrvImporterFactory;
import com.beldetia.noam.parsers.beldetia.mrv.MrvParserFactory;

class MrvImporterModule extends AbstractImporterModule {

    MrvImporterModule() {
        super(new MrvParserFactory(), new MrvImporterFactory());
    }

    @Override
    boolean isExtension(final String fileExtension) {
        return "mrv".equalsIgnoreCase(fileExtension);
    }
}
