/*
 * Supplies CDXML importers: each call creates a new CDXML parser factory and a new importer around
 * it.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.ParserFactory;
import com.beldetia.noam.parsers.cambridgesoft.cdxml.CdxmlParserFactory;

public final class CdxmlImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {
        final ParserFactory parserFactory = new CdxmlParserFactory();
        return new CdxmlImporter(parserFactory);
    }

    @Override
    public String toString() {
        // This is a display name only; the importer's format key is the lowercase "cdxml".
        return "Cdxml";
    }
}
