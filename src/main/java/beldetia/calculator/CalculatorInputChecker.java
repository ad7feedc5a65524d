package beldetia.calculator;

import beldetia.struc.Molecule;

/**
 * One check of a calculator's input molecule.
 */
@FunctionalInterface
public interface CalculatorInputChecker {

    /**
     * @param molecule the input, may be null
     * @return the error, or null if the input passes
     */
    CalculatorError check(Molecule molecule);
}
