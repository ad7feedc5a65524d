/*
 * Turns query-format text into a ChemicalDocument. A parser from the injected ParserFactory reads
 * the text, and a ParseTreeWalker drives a QueryModelBuildListener that fills a document made by
 * the context's component factory. The InputStream variant reads every byte with the platform
 * default charset and hands the resulting string to the String variant.
 */
package com.beldetia.noam.importers.beldetia.query;

import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Importer for a molecule save in query format.
 *
 */
class QueryImporter implements Importer {

    private final ParserFactory parserFactory;

    QueryImporter(ParserFactory parserFactory) {

        this.parserFactory = parserFactory;
    }

    @Override
    public ChemicalDocument parse(final String input, final DocumentImporterContext context) {

        // The document is created empty; the listener adds the molecule to it while the tree is
        // walked.
        ChemicalDocument document = context.getComponentFactory().createChemicalDocument();

        ParseTreeWalker walker = new ParseTreeWalker();
        QueryModelBuildListener listener = new QueryModelBuildListener(document, context.getComponentFactory());
        // Listener callbacks run during walk, so the document is complete by the time walk
        // returns.
        walker.walk(listener, parserFactory.getStartedParser(input));

        return document;
    }

    @Override
    public ChemicalDocument parse(final InputStream input, final DocumentImporterContext context) {

        try {

            String converted = new String(input.readAllBytes(), Charset.defaultCharset());
            return parse(converted, context);

        } catch (IOException e) {

            // parse declares no checked exception, so the IOException becomes an unchecked
            // exception that keeps only its message.
            throw new RuntimeException("Input stream couldn't be read: " + e.getMessage());
        }
    }

    @Override
    public String getFormat() {

        return "q";
    }
}
