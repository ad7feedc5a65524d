package com.beldetia.noam.parsers.thomson.vmn;

import com.beldetia.noam.generative.grammars.AmnLexer;
import com.beldetia.noam.generative.grammars.AmnParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of AMN, the text companion of VMN.
 */
public class AmnParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new AmnLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new AmnParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((AmnParser) parser).s();
    }
}
