/*
 * Plugs the MRV format into AbstractImporter by naming the format 'mrv' and supplying the
 * parse-tree listener that builds the model.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;

class MrvImporter extends AbstractImporter {

    MrvImporter(ParserFactory parserFactory) {
        super(parserFactory);
    }

    @Override
    protected ParseTreeListener createParseTreeListener(ChemicalDocument document, DocumentImporterContext context) {
        return new MrvModelBuildListener(document, context);
    }

    @Override
    public String getFormat() {
        return "mrv";
    }

}
