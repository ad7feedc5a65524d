/*
 * Binds the CXON format to the importer base class: it passes the parser factory up and supplies
 * the listener that builds the model from the parse tree.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;

class CxonImporter extends AbstractImporter {

    CxonImporter(final ParserFactory parserFactory) {
        super(parserFactory);
    }

    /**
     * Builds a new CxonModelBuildListener per call, tied to the given document and context, so no
     * listener state is shared between imports.
     */
    @Override
    protected ParseTreeListener createParseTreeListener(final ChemicalDocument document,
            final DocumentImporterContext context) {
        return new CxonModelBuildListener(document, context);
    }

    @Override
    public String getFormat() {
        return "cxon";
    }

}
