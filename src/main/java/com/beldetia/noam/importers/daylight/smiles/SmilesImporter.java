/*
 * Plugs SMILES into AbstractImporter, which receives the parser factory, and supplies only the
 * listener that builds the model and the format name.
 */
package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Importer for a molecule save in SMILES format.
 *
 */
class SmilesImporter extends AbstractImporter {

    SmilesImporter(ParserFactory parserFactory) {

        super(parserFactory);
    }

    @Override
    protected ParseTreeListener createParseTreeListener(ChemicalDocument document, DocumentImporterContext context) {

        // Each call creates a new listener bound to the given document and context.
        return new SmilesModelBuildListener(document, context);
    }

    @Override
    public String getFormat() {

        // Format identifier reported for SMILES input.
        return "smi";
    }
}
