/*
 * Output units for solubility. Clients send the constant names, and each constant carries the
 * display label that toString returns.
 */
package com.beldetia.marvin.service.calculation.solubility;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum SolubilityUnits {

    NM      ("nM"),
    UM      ("uM"),
    MM      ("mM"),
    MGPERML ("mg/ml"),
    MOLPERL ("mol/l"),
    LOGS    ("logS");

    private final String measure;

    /**
     * SolubilityCalculator copies this label into the result's unit field.
     */
    @Override
    public String toString() { return measure; }

}
