package com.beldetia.noam.parsers.thomson.vmn;

import com.beldetia.noam.generative.grammars.VmnLexer;
import com.beldetia.noam.generative.grammars.VmnParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of binary VMN content, given as one char per byte (ISO-8859-1).
 */
public class VmnParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new VmnLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new VmnParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((VmnParser) parser).s();
    }
}
