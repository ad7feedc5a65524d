package com.beldetia.noam.parsers.beldetia.query;

import com.beldetia.noam.generative.grammars.MrvQueryLexer;
import com.beldetia.noam.generative.grammars.MrvQueryParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of MRV atom query strings (the mrvQueryProps attribute).
 */
public class QueryParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new MrvQueryLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new MrvQueryParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((MrvQueryParser) parser).s();
    }
}
