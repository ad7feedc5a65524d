package com.beldetia.noam.importers.exceptions;

/**
 * Exception thrown when none of the implemented importers are able to parse the input.
 */
public class UnknownFormatException extends ImporterException {

    /**
     * Default constructor.
     */
    public UnknownFormatException() {
        // Thrown only after every importer has failed, so no cause is attached.
        super("Unrecognized format.");
    }

    /**
     * UID for a serialCompatible version of the class.
     */
    private static final long serialVersionUID = -5108750728087383807L;

}
