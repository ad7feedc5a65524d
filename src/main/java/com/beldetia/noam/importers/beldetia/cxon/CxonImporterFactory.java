/*
 * Creates a new CxonImporter with its own new CxonParserFactory on every getImporter call, so
 * callers never share an importer.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.beldetia.cxon.CxonParserFactory;

public final class CxonImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {
        return new CxonImporter(new CxonParserFactory());
    }
}
