/*
 * Stand-in for the solubility prediction engine, which is not part of this code: a predicted
 * solubility value.
 */
package com.beldetia.calculations.solubility;

/**
 * A solubility value that can be read in each unit.
 */
public interface SolubilityResult {

    /**
     * @param unit the unit to read the value in
     * @return the solubility in that unit
     */
    double getSolubility(SolubilityUnit unit);
}
