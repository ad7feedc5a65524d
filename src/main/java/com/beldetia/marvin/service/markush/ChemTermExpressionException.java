package com.beldetia.marvin.service.markush;

/**
 * ChemTermExpressionException class is a superclass for all errors that can occur
 * on handling a Chemical Terms expression.
 */
public class ChemTermExpressionException extends MarkushServiceException {
    public ChemTermExpressionException(String message) {
        super(format(message));
    }

    public ChemTermExpressionException(String message, Throwable cause) {
        super(format(message), cause);
    }

    /**
     * Prefixes every message with a fixed label, so both constructors produce messages that start
     * the same way.
     */
    private static String format(String message) {
        return "Chemical-Term expression problem: " + message;
    }
}
