package beldetia.calculator;

import beldetia.struc.Molecule;

/**
 * Finds valence errors that make a calculation meaningless.
 */
public interface CalculatorValenceChecker {

    /**
     * @return true if the molecule has a critical valence error (or is null)
     */
    boolean check(Molecule mol);
}
