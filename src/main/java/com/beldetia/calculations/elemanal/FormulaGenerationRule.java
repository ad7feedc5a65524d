/*
 * Options for formula string generation, with two helpers that resolve charge display:
 * FORMAL_CHARGE and IGNORE_CHARGE both hide per-atom charges, and IGNORE_CHARGE also suppresses
 * the formal charge.
 */
package com.beldetia.calculations.elemanal;

import com.beldetia.common.annotations.PublicApi;

import java.util.Set;

@PublicApi
public enum FormulaGenerationRule {

    IGNORE_MASS_NUMBERS,
    IGNORE_CHARGE,
    FORMAL_CHARGE,
    DOT_DISCONNECTED_FRAGMENTS;

    public static boolean ignoreAtomCharges(Set<FormulaGenerationRule> rules) {
        return rules.contains(FORMAL_CHARGE) || rules.contains(IGNORE_CHARGE);
    }

    public static boolean showFormalCharge(Set<FormulaGenerationRule> rules) {
        return rules.contains(FORMAL_CHARGE) && !rules.contains(IGNORE_CHARGE);
    }

}
