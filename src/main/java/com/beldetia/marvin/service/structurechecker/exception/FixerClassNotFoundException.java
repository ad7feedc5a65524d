package com.beldetia.marvin.service.structurechecker.exception;

/**
 * Exception thrown when {@link com.beldetia.structure.fixer.StructureFixer} class not found.
 */
public class FixerClassNotFoundException extends StructureFixerException {

    private static final long serialVersionUID = 1L;

    /**
     * Subclass of StructureFixerException, so handlers catching that type also catch this one.
     */
    public FixerClassNotFoundException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
