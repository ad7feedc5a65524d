/*
 * Maps atoms by the formula generation rules, dropping mass numbers, charges or both. When neither
 * is dropped, atoms pass through unchanged. Otherwise, e.g. with only mass numbers ignored, [13C-]
 * becomes [C-].
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.FormulaGenerationRule;

import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

@FunctionalInterface
public interface FormulaAtomTransformer extends UnaryOperator<FormulaAtom> {

  static FormulaAtomTransformer from(Set<FormulaGenerationRule> rules) {
    return of(rules.contains(FormulaGenerationRule.IGNORE_MASS_NUMBERS),
              FormulaGenerationRule.ignoreAtomCharges(rules));
  }

  private static FormulaAtomTransformer of(boolean ignoreMassNumber, boolean ignoreCharge) {
    return !ignoreMassNumber && !ignoreCharge ? atom -> atom :
        atom -> new FormulaAtom(atom.symbol(),
                                ignoreMassNumber ? Optional.empty() : atom.massNumber(),
                                ignoreCharge ? 0 : atom.charge());
  }
}
