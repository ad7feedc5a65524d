/*
 * Parses a ShortTeX string into a list of FormattedText using the generated ANTLR lexer and
 * parser. The tree is walked with an MrvShortTeXBuildListener that collects the content.
 */
package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.generative.grammars.MrvShortTeXLexer;
import com.beldetia.noam.generative.grammars.MrvShortTeXParser;
import com.beldetia.noam.importers.beldetia.mrv.MrvShortTeXBuildListener;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class ShortTeXParser {

    /**
     * Returns the contents of the parsed MrvShortTeXBuildListener instance.
     *
     * @param shorTeX ShortTeX string to be parsed
     *
     * @return list of the parsed content
     */
    public static List<FormattedText> getContents(String shorTeX) {
        MrvShortTeXBuildListener listener = parseShortTeX(shorTeX);
        return listener.getContents();
    }

    private static MrvShortTeXBuildListener parseShortTeX(String unparsedContent) {
        MrvShortTeXBuildListener listener = new MrvShortTeXBuildListener();
        // The parse starts at rule s, and the walk is finished before the listener is returned.
        // Each call builds its own listener and parser, so calls share no state.
        new ParseTreeWalker().walk(listener, new MrvShortTeXParser(
                new CommonTokenStream(new MrvShortTeXLexer(CharStreams.fromString(unparsedContent)))).s());
        return listener;
    }
}
