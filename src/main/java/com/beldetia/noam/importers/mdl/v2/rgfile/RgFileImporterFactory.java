/*
 * Builds a new RGfile importer, wired to a new RGfile parser factory, on every call, so no two
 * callers get the same importer instance.
 */
package com.beldetia.noam.importers.mdl.v2.rgfile;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.mdl.rgfile.RgFileParserFactory;

public final class RgFileImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {
        return new RgFileImporter(new RgFileParserFactory());
    }

    @Override
    public String toString() {
        return "MDL Molfile";
    }
}
