/*
 * Importer for the "inchi" format that gives each document a listener, which builds the model from
 * the parse tree.
 */
package com.beldetia.noam.importers.iupac.inchi;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;

class InChIImporter extends AbstractImporter {

    InChIImporter(final ParserFactory parserFactory) {
        super(parserFactory);
    }

    @Override
    protected ParseTreeListener createParseTreeListener(final ChemicalDocument document, final DocumentImporterContext context) {
        // Passes no options, and takes the context's component factory so that the listener can
        // create model parts.
        return new InChIModelBuildListener(document, "", context.getComponentFactory());
    }

    @Override
    public String getFormat() {
        return "inchi";
    }

}
