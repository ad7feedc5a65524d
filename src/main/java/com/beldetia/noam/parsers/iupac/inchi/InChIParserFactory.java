package com.beldetia.noam.parsers.iupac.inchi;

import com.beldetia.noam.generative.grammars.InChILexer;
import com.beldetia.noam.generative.grammars.InChIParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of InChI and RInChI strings.
 */
public class InChIParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new InChILexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new InChIParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((InChIParser) parser).s();
    }
}
