/*
 * Public entry point that creates MRV importers, each wired to its own MrvParserFactory.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.beldetia.mrv.MrvParserFactory;

/**
 * Factory for {@code Importer} of the MRV format.
 */
public final class MrvImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {
        // Builds a fresh importer and parser factory on every call, so callers don't share them.
        return new MrvImporter(new MrvParserFactory());
    }

    @Override
    public String toString() {
        return "BeldeTia MRV";
    }

}
