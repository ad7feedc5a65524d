package com.beldetia.noam.parsers.beldetia.cxon;

import com.beldetia.noam.generative.grammars.CxonLexer;
import com.beldetia.noam.generative.grammars.CxonParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of CXON documents.
 */
public class CxonParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new CxonLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new CxonParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((CxonParser) parser).s();
    }
}
