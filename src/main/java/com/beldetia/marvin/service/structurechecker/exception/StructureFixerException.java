package com.beldetia.marvin.service.structurechecker.exception;

/**
 * Exception thrown when structure fixer descriptor contains errors
 */
public class StructureFixerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Base type for fixer errors; FixerClassNotFoundException extends it.
     */
    public StructureFixerException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
