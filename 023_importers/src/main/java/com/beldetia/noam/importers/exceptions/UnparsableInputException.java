package com.beldetia.noam.importers.exceptions;

/**
 * Runtime exception thrown when the input cannot be tokenized or no rule of the grammar matches
 * it.
 */
public class UnparsableInputException extends RuntimeException {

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
