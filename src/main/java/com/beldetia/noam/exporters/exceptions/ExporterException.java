package com.beldetia.noam.exporters.exceptions;

import java.io.IOException;

/**
 * General exception thrown in case of failure during exporting.
 */
public class ExporterException extends IOException {

    /**
     * Constructor with cause set.
     * @param message the specified message
     * @param cause the cause exception
     */
    public ExporterException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Unique ID for serializable modules.
     */
    private static final long serialVersionUID = 1L;

}
