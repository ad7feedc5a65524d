package com.beldetia.noam.parsers.cambridgesoft.cdxml;

import com.beldetia.noam.generative.grammars.CdxmlLexer;
import com.beldetia.noam.generative.grammars.CdxmlParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of CDXML documents.
 */
public class CdxmlParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new CdxmlLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new CdxmlParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((CdxmlParser) parser).s();
    }
}
