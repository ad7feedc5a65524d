/*
 * Unchecked exception carrying a reason and optionally a cause; because it extends
 * RuntimeException directly rather than StructureFixerException, handlers catching
 * StructureFixerException do not catch it.
 */
package com.beldetia.marvin.service.structurechecker.exception;

/**
 * Exception thrown when {@link com.beldetia.structure.checker.StructureChecker} class not be found.
 */
public class CheckerClassNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CheckerClassNotFoundException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public CheckerClassNotFoundException(String reason) {
        super(reason);
    }

}
