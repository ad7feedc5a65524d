/*
 * Supplies a SmilesImporter wired to a new SmilesParserFactory and gives the format a display name
 * through toString.
 */
package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.daylight.smiles.SmilesParserFactory;

/**
 * {@link ImporterFactory} for SMILES parser.
 *
 */
public final class SmilesImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {

        // Each call builds a new importer and parser factory.
        return new SmilesImporter(new SmilesParserFactory());
    }

    @Override
    public String toString() {

        return "Daylight SMILES";
    }
}
