/*
 * Supplies VMN importers: each getImporter call returns a new VmnImporter over a new
 * VmnParserFactory, and toString gives a readable format description.
 */
package com.beldetia.noam.importers.thomson.vmn;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.thomson.vmn.VmnParserFactory;

public class VmnImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {
        return new VmnImporter(new VmnParserFactory());
    }

    @Override
    public String toString() {
        return "Binary VMN file";
    }
}
