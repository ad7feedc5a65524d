/*
 * Stand-in for the solubility prediction engine, whose model is not part of this code. Every
 * prediction is refused.
 */
package com.beldetia.calculations.solubility;

import beldetia.struc.Molecule;

/**
 * Solubility prediction. The model is not available: every call throws
 * {@link UnsupportedOperationException}.
 */
public class SolubilityCalculator {

    /**
     * @param molecule the molecule
     * @return never returns normally
     */
    public SolubilityResult calculateIntrinsicSolubility(Molecule molecule) {
        throw new UnsupportedOperationException("Solubility prediction is not available.");
    }

    /**
     * @param molecule the molecule
     * @param pHLower the first pH
     * @param pHUpper the last pH
     * @param pHStep the pH step
     * @return never returns normally
     */
    public SolubilityResult[] calculatePhDependentSolubility(Molecule molecule, double pHLower, double pHUpper,
            double pHStep) {
        throw new UnsupportedOperationException("Solubility prediction is not available.");
    }
}
