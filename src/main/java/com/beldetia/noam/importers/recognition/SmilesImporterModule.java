/*
 * Registers SMILES with its parser and importer factories. Either "smi" or "smiles" counts as its
 * extension, compared without regard to letter case.
 */
package com.beldetia.noam.importers.recognition;

import com.beldetia.noam.importers.daylight.smiles.SmilesImporterFactory;
import com.beldetia.noam.parsers.daylight.smiles.SmilesParserFactory;

class SmilesImporterModule extends AbstractImporterModule {

    SmilesImporterModule() {
        super(new SmilesParserFactory(), new SmilesImporterFactory());
    }

    @Override
    boolean isExtension(final String fileExtension) {
        return "smi".equalsIgnoreCase(fileExtension) || "smiles".equalsIgnoreCase(fileExtension);
    }
}
