package com.beldetia.noam.parsers.mdl.mol;

import com.beldetia.noam.generative.grammars.MdlMolLexer;
import com.beldetia.noam.generative.grammars.MdlMolParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of MDL molfiles (V2000).
 */
public class MolParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new MdlMolLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new MdlMolParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((MdlMolParser) parser).s();
    }
}
