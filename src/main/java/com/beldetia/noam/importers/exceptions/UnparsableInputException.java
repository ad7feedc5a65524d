package com.beldetia.noam.importers.exceptions;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Runtime exception thrown when the input cannot be tokenized or no rule of the grammar matches
 * it.
 */
public class UnparsableInputException extends ParseCancellationException {

    /**
     * Constructor with cause set.
     * @param message the specified message
     * @param cause the recognition exception of the lexer or parser
     */
    public UnparsableInputException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Unique ID for serializable modules.
     */
    private static final long serialVersionUID = 4620714335317530125L;

}
