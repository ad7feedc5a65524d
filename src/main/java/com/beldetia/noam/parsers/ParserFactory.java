package com.beldetia.noam.parsers;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Makes the generated lexer and parser of one format and runs them from the start rule of its
 * grammar.
 */
public interface ParserFactory {

    /**
     * Adds a listener to the lexer of every parse started afterwards.
     * @param listener the lexer error listener
     */
    void addLexerErrorListener(ANTLRErrorListener listener);

    /**
     * Parses the input from the start rule with ANTLR's default error strategy, so a syntax error
     * is recorded on the rule context where it was recovered.
     * @param input the text to parse
     * @return the parse tree of the start rule
     */
    ParseTree getStartedParser(String input);

    /**
     * Tells whether the input belongs to the format: it is recognized when it lexes and parses
     * from the start rule without any error.
     * @param input the text to check
     * @return true if the whole input parses, false otherwise
     */
    boolean recognize(String input);
}
