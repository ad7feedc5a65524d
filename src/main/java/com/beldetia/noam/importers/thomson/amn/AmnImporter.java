/*
 * Parses AMN text into a ChemicalDocument supplied at construction instead of creating a new one.
 * parse walks the started parse tree with an AmnModelBuildListener that edits that document in
 * place, then returns the same instance.
 */
package com.beldetia.noam.importers.thomson.amn;

import com.beldetia.noam.importers.AbstractImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Applies the text notes of an amn file string to an existing molecule or markush document
 *
 */
class AmnImporter extends AbstractImporter {

    /**
     * The target that every parse call mutates and returns; it is never replaced after
     * construction.
     */
    private final ChemicalDocument document;

    AmnImporter(ParserFactory parserFactory, ChemicalDocument document) {
        super(parserFactory);
        this.document = document;
    }

    @Override
    public String getFormat() {
        return "amn";
    }

    @Override
    protected ParseTreeListener createParseTreeListener(ChemicalDocument document, DocumentImporterContext context) {
        return new AmnModelBuildListener(document);
    }
    
    @Override
    public ChemicalDocument parse(String input, DocumentImporterContext context) {
        ParseTreeWalker walker = new ParseTreeWalker();
        // The context is passed along but the listener built here only receives the document.
        ParseTreeListener listener = createParseTreeListener(document, context);
        walker.walk(listener, parserFactory.getStartedParser(input));
        return document;
    }
    
}
