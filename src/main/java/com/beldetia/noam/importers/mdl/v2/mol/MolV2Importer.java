/*
 * Imports the MDL mol format by pairing a given parser factory with a listener that builds the
 * chemical model. The base class is expected to drive the parse and walk the tree with the
 * listener from createParseTreeListener.
 */
package com.beldetia.noam.importers.mdl.v2.mol;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;

class MolV2Importer extends AbstractImporter {

    MolV2Importer(final ParserFactory parserFactory) {
        // The field is declared in AbstractImporter, which uses it to create the parser.
        this.parserFactory = parserFactory;
    }
    /** {@inheritDoc} **/
    @Override
    protected ParseTreeListener createParseTreeListener(
            final ChemicalDocument document,
            final DocumentImporterContext context
    ) {
        // Returns a new listener per call, because the listener keeps per-document state.
        return new MolV2ModelBuildListener(document, context.getComponentFactory());
    }
    /** {@inheritDoc} **/
    @Override
    public String getFormat() {
        return "mol";
    }
}
