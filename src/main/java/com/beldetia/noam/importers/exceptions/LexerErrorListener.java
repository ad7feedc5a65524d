/*
 * Turns ANTLR lexer errors into an UnparsableInputException that carries the line, position and
 * lexer mode, so a tokenising failure stops the import. Syntax errors reported by a parser are
 * only logged as warnings, and parsing goes on. Ambiguity, full-context and context-sensitivity
 * reports are also only logged.
 */
package com.beldetia.noam.importers.exceptions;

import java.util.BitSet;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.atn.ATNConfigSet;
import org.antlr.v4.runtime.dfa.DFA;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Importer specific lexer error listener.
 */
public class LexerErrorListener implements ANTLRErrorListener {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LexerErrorListener.class);

    /**
     * Only a Lexer recognizer leads to the exception. UnparsableInputException must be unchecked,
     * because this method declares no throws, and the ANTLR recognition exception is kept as its
     * cause.
     */
    @Override
    public void syntaxError(final Recognizer<?, ?> recognizer, final Object offendingSymbol, final int line, final int charPositionInLine, final String msg, final RecognitionException e) {
        if (recognizer instanceof Lexer) {
            throw new UnparsableInputException(getUnparsableInputExceptionMessage(line, charPositionInLine, (Lexer) recognizer), e);
        } else {
            LOGGER.warn("Syntax error in parsing.");
        }
    }

    /**
     * Creates the exception message for {@link UnparsableInputException}.
     * @param line input line of the problem
     * @param position position in line of the problem
     * @param lexer the lexer used
     * @return the message
     */
    private String getUnparsableInputExceptionMessage(final int line, final int position, final Lexer lexer) {
        StringBuilder sb = new StringBuilder("Cannot tokenize character at line ");
        sb.append(line);
        sb.append(", position ");
        sb.append(position);
        sb.append(" (mode: ");
        sb.append(lexer.getModeNames()[lexer._mode]);
        sb.append(")");
        sb.append(".");
        return sb.toString();
    }

    /**
     * The three prediction reports below only write a warning, and their arguments are not looked
     * at.
     */
    @Override
    public void reportAmbiguity(final Parser recognizer, final DFA dfa, final int startIndex, final int stopIndex, final boolean exact, final BitSet ambigAlts, final ATNConfigSet configs) {
        LOGGER.warn("Ambiguity in parsing.");
    }

    @Override
    public void reportAttemptingFullContext(final Parser recognizer, final DFA dfa, final int startIndex, final int stopIndex, final BitSet conflictingAlts, final ATNConfigSet configs) {
        LOGGER.warn("Attempting full context in parsing.");
    }

    @Override
    public void reportContextSensitivity(final Parser recognizer, final DFA dfa, final int startIndex, final int stopIndex, final int prediction, final ATNConfigSet configs) {
        LOGGER.warn("Context sensitivity in parsing.");
    }

}
