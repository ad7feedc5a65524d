/*
 * Unchecked exception for calculation failures, so callers need not declare it; it can wrap
 * another exception, carry a message, or both.
 */
package com.beldetia.marvin.service.calculation;

public class CalculatorException extends RuntimeException {

    public CalculatorException(Exception wrapped) {
        super(wrapped);
    }

    public CalculatorException(String message) {
        super(message);
    }

    public CalculatorException(String message, Exception cause) {
        super(message, cause);
    }
}
