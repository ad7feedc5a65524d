package com.beldetia.noam.parsers.beldetia.mrv;

import com.beldetia.noam.generative.grammars.MrvLexer;
import com.beldetia.noam.generative.grammars.MrvParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of MRV documents.
 */
public class MrvParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new MrvLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new MrvParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((MrvParser) parser).s();
    }
}
