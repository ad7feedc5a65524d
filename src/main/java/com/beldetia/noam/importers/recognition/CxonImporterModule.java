/*
 * Registers the CXON format with its parser and importer factories. The extension "cxon" matches
 * in any letter case, and the format keeps the inherited text setting.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.beldetia.cxon.CxonImporterFactory;
import com.beldetia.noam.parsers.beldetia.cxon.CxonParserFactory;

class CxonImporterModule extends AbstractImporterModule {

    CxonImporterModule() {
        super(new CxonParserFactory(), new CxonImporterFactory());
    }

    @Override
    boolean isExtension(final String fileExtension) {
        return "cxon".equalsIgnoreCase(fileExtension);
    }
}
