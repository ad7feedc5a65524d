/*
 * Connects CDXML to the shared importer. The parser factory is supplied by the caller at
 * construction, and each import gets a new model-building listener tied to the target document and
 * context. getFormat reports the key "cdxml".
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Importer for CDXML format.
 */
class CdxmlImporter extends AbstractImporter {

    CdxmlImporter(ParserFactory parserFactory) {
        super(parserFactory);
    }

    @Override
    protected ParseTreeListener createParseTreeListener(ChemicalDocument document, DocumentImporterContext context) {
        // A new listener is made on every call, so no listener is shared between imports.
        return new CdxmlModelBuildListener(document, context);
    }

    @Override
    public String getFormat() {
        return "cdxml";
    }
}
