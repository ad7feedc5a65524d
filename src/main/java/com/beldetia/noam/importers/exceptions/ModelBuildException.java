package com.beldetia.noam.importers.exceptions;

/**
 * General runtime exception thrown in case of failure during building in-memory model.
 */
public class ModelBuildException extends RuntimeException {

    /**
     * Default constructor.
     */
    public ModelBuildException() {
        // Unchecked, so it can escape parse tree listener callbacks, which cannot declare checked
        // exceptions.
        super("Error occured during import.");
    }

    /**
     * Constructor.
     * @param message the specified message
     */
    public ModelBuildException(final String message) {
        super(message);
    }

    /**
     * Constructor with cause set.
     * @param message the specified message
     * @param cause the cause exception
     */
    public ModelBuildException(final String message, final Throwable cause) {
        // Used to wrap checked service failures that occur while building the model.
        super(message, cause);
    }


    /**
     * Unique ID for serializable modules.
     */
    private static final long serialVersionUID = 8376388992464402856L;

}
