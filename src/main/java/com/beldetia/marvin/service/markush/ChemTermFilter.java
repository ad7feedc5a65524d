/*
 * Compiles a Chemical Terms predicate once and evaluates it against each molecule, turning the
 * result into a yes/no answer. Errors arrive at three points, each as its own nested exception
 * carrying the cause: a parse failure while compiling, a failure while evaluating one molecule,
 * and a result that cannot be read as a boolean. These exceptions escape test without being
 * declared, so they are unchecked and stop the caller's filtering.
 */
package com.beldetia.marvin.service.markush;

import beldetia.jep.ChemJEP;
import beldetia.jep.Evaluator;
import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

public class ChemTermFilter implements MoleculeFilter {

    private final ChemJEP<MolContext> jep;

    public ChemTermFilter(String predicateExpression) {
        // Compiling in the constructor makes a bad expression fail when the filter is built,
        // before any molecule is seen.
        jep = compileOrThrow(predicateExpression);
    }

    private ChemJEP<MolContext> compileOrThrow(String predicateExpression) {
        try {
            return new Evaluator().compile(predicateExpression, MolContext.class);
        } catch (ParseException e) {
            throw new ExpressionParseException(e);
        }
    }

    @Override
    public boolean test(Molecule molecule) {
        Object resultObject = evaluateOrThrow(molecule);
        return toBooleanOrThrow(resultObject);
    }

    private Object evaluateOrThrow(Molecule molecule) {
        try {
            // The compiled expression is reused for every call, and each molecule gets its own
            // fresh context.
            return jep.evaluate(new MolContext(molecule));
        } catch (ParseException e) {
            throw new ExpressionIsInvalidException(e);
        }
    }

    private boolean toBooleanOrThrow(Object result) {
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        // Numeric results are accepted only when they are exactly 0.0 or 1.0. For example, 1.0
        // gives true, 0.0 gives false, and 0.5 falls through to the exception below.
        if (result instanceof Double) {
            if ((Double) result == 0.0) {
                return false;
            }
            if ((Double) result == 1.0) {
                return true;
            }

        }
        throw new ExpressionResultIsNotABooleanException(result);
    }

    public static class ExpressionParseException extends ChemTermExpressionException {
        public ExpressionParseException(ParseException e) {
            super("Can't parse expression.", e);
        }
    }

    public static class ExpressionIsInvalidException extends ChemTermExpressionException {
        public ExpressionIsInvalidException(ParseException e) {
            super("Invalid expression.", e);
        }
    }

    public static class ExpressionResultIsNotABooleanException extends ChemTermExpressionException {
        public ExpressionResultIsNotABooleanException(Object result) {
            super(String.format("Expression result is not a boolean but (%s)= %s",
                result.getClass().getSimpleName(), result));
        }
    }
}
