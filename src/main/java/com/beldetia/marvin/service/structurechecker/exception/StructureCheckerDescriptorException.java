package com.beldetia.marvin.service.structurechecker.exception;

/**
 * Exception thrown when structure checker descriptor contains errors
 */
public class StructureCheckerDescriptorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public StructureCheckerDescriptorException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
