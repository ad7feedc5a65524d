package com.beldetia.noam.importers.exceptions;

/**
 * Exception thrown when input is not parsable in the forced format.
 */
public class FormatMismatchException extends ImporterException {

    /**
     * Constructor with cause set.
     * @param cause the cause exception
     */
    public FormatMismatchException(final Throwable cause) {
        // The cause carries the underlying parse failure; the message stays fixed so callers can
        // recognise a forced-format mismatch.
        super("Can't read input in the forced format.", cause);
    }

    /**
     * UID for a serialCompatible version of the class.
     */
    private static final long serialVersionUID = -5396651720886791059L;

}
