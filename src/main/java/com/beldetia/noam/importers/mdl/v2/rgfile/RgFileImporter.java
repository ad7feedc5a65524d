/*
 * Supplies the RGfile format to the shared importer machinery. The inherited parsing uses a parser
 * from the injected factory, and each parse tree is walked by a listener that fills the target
 * document.
 */
package com.beldetia.noam.importers.mdl.v2.rgfile;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;

class RgFileImporter extends AbstractImporter {

    RgFileImporter(final ParserFactory parserFactory) {
        super(parserFactory);
    }

    @Override
    protected ParseTreeListener createParseTreeListener(final ChemicalDocument document,
                                                        final DocumentImporterContext context) {
        // A fresh listener is built for each document because the listener keeps state while it
        // walks one parse: the header text and the root molecule.
        return new RgFileModelBuildListener(document, context.getComponentFactory());
    }

    @Override
    public String getFormat() {
        return "rgfile";
    }
}
