/*
 * Turns text into a ChemicalDocument by having the ANTLR parser from parserFactory parse it and
 * walking the resulting tree with a listener that a subclass supplies. The document is created
 * first through the context's component factory, and the listener fills it while the walk runs.
 * The InputStream variant reads the whole stream, decodes it with getCharset and hands the string
 * to the String variant.
 */
package com.beldetia.noam.importers;

import com.beldetia.noam.importers.exceptions.LexerErrorListener;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.parsers.ParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public abstract class AbstractImporter implements Importer {

    protected ParserFactory parserFactory;

    /**
     * Leaves parserFactory null, so a subclass using this constructor must assign parserFactory
     * before parse is called.
     */
    protected AbstractImporter() {
    }

    protected AbstractImporter(ParserFactory parserFactory) {
        this.parserFactory = parserFactory;
        // Each construction adds another LexerErrorListener to the given factory, so a factory
        // shared by two importers gets two listeners.
        this.parserFactory.addLexerErrorListener(new LexerErrorListener());
    }

    public ChemicalDocument parse(String input, DocumentImporterContext context) {
        // The document exists before the walk so that the listener can write into it; the same
        // instance is returned.
        ChemicalDocument document = context.getComponentFactory().createChemicalDocument();
        ParseTreeWalker walker = new ParseTreeWalker();
        ParseTreeListener listener = createParseTreeListener(document, context);
        walker.walk(listener, parserFactory.getStartedParser(input));
        return document;
    }

    public ChemicalDocument parse(InputStream input, DocumentImporterContext context) {
        try {
            // The whole stream is loaded into memory, and the stream is left open for the caller
            // to close.
            String converted = new String(input.readAllBytes(), getCharset());
            return parse(converted, context);
        } catch (IOException e) {
            // The IOException is turned into an unchecked exception that keeps only its message
            // text.
            throw new RuntimeException("Input stream couldn't be read: " + e.getMessage());
        }
    }

    /**
     * Subclasses override this to decode streams with a fixed charset rather than the platform
     * default.
     */
    protected Charset getCharset() {
        return Charset.defaultCharset();
    }

    protected abstract ParseTreeListener createParseTreeListener(ChemicalDocument document,
                                                                 DocumentImporterContext context);
}
