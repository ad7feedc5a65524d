package com.beldetia.calculations.elemanal.formula.tree;

/**
 * Thrown when a text is not a valid molecular formula.
 */
public class InvalidFormulaException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public InvalidFormulaException(String message) {
        super(message);
    }
}
