package com.beldetia.noam.parsers.cambridgesoft.cdx;

import com.beldetia.noam.generative.grammars.CdxLexer;
import com.beldetia.noam.generative.grammars.CdxParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of binary CDX content, given as one char per byte (ISO-8859-1).
 */
public class CdxParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new CdxLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new CdxParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((CdxParser) parser).s();
    }
}
