/*
 * Supplies AMN importers bound to one ChemicalDocument. Each getImporter call creates a new
 * importer with a fresh AmnParserFactory, but all of them apply their notes to that same document.
 */
package com.beldetia.noam.importers.thomson.amn;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.thomson.vmn.AmnParserFactory;

public class AmnImporterFactory implements ImporterFactory {

    private ChemicalDocument document;

    public AmnImporterFactory(ChemicalDocument document) {
        this.document = document;
    }

    @Override
    public Importer getImporter() {
        return new AmnImporter(new AmnParserFactory(), document);
    }

    @Override
    public String toString() {
        return "Companion AMN file for VMN files";
    }
}
