package com.beldetia.noam.importers.exceptions;

import java.io.IOException;

/**
 * General exception thrown in case of failure during importing.
 */
public class ImporterException extends IOException {

    /**
     * Default constructor.
     */
    public ImporterException() {
        // Being an IOException, import failures travel through the same checked channel as read
        // errors.
        super("Error occured during import.");
    }

    /**
     * Constructor.
     * @param message the specified message
     */
    protected ImporterException(final String message) {
        super(message);
    }

    /**
     * Constructor with cause set.
     * @param message the specified message
     * @param cause the cause exception
     */
    protected ImporterException(final String message, final Throwable cause) {
        // Keeping the cause preserves the original stack trace for callers that unwrap it.
        super(message, cause);
    }

    /**
     * Unique ID for serializable modules.
     */
    private static final long serialVersionUID = -3017452610445540508L;

}
