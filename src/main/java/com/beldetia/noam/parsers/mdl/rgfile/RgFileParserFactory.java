package com.beldetia.noam.parsers.mdl.rgfile;

import com.beldetia.noam.generative.grammars.MdlRgFileLexer;
import com.beldetia.noam.generative.grammars.MdlRgFileParser;
import com.beldetia.noam.parsers.AbstractParserFactory;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parser factory of MDL R-group files (V2000).
 */
public class RgFileParserFactory extends AbstractParserFactory {

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new MdlRgFileLexer(input);
    }

    @Override
    protected Parser createParser(final TokenStream tokens) {
        return new MdlRgFileParser(tokens);
    }

    @Override
    protected ParseTree start(final Parser parser) {
        return ((MdlRgFileParser) parser).rgFile();
    }
}
