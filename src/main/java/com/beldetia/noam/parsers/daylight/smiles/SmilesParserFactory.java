package com.beldetia.noam.parsers.daylight.smiles;

import com.beldetia.noam.generative.grammars.SmilesLexer;
import com.beldetia.noam.generative.grammars.SmilesParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of Daylight SMILES strings.
 */
public class SmilesParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new SmilesLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new SmilesParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((SmilesParser) parser).s();
    }
}
