/*
 * Holds one fragment of a formula: a stoichiometric coefficient, its top-level atom groups and a
 * bonus charge. The formal charge is the bonus charge plus every atom's charge times its effective
 * multiplicity. It is computed by calculateFormalCharge, held behind a Lazy, and empty when it
 * cannot be computed. toString prefixes the coefficient unless it equals 1, joins the groups with
 * FormulaAtomGroup.formulaGroupsToString and can append the formal charge.
 */
package com.beldetia.calculations.elemanal.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class FormulaFragment {

  private static final System.Logger LOG = System.getLogger(FormulaFragment.class.getName());

  private static final System.Logger.Level LOG_LEVEL = System.Logger.Level.TRACE;

  private final BigDecimal stoichiometricCoeff;
  private final List<FormulaAtomGroup> atomGroups;
  private final Lazy<Optional<BigDecimal>> formalCharge;
  private final BigDecimal bonusCharge;

  public FormulaFragment(FormulaAtomGroup atomGroup) {
    this(BigDecimal.ONE, List.of(atomGroup));
  }

  public FormulaFragment(BigDecimal stoichiometricCoeff, List<FormulaAtomGroup> atomGroups) {
    this(stoichiometricCoeff, atomGroups, BigDecimal.ZERO);
  }

  public FormulaFragment(BigDecimal stoichiometricCoeff, List<FormulaAtomGroup> atomGroups, BigDecimal bonusCharge) {
    if (LOG.isLoggable(LOG_LEVEL)) {
      LOG.log(LOG_LEVEL, "Stoichiometric coeff.: " + stoichiometricCoeff);
      LOG.log(LOG_LEVEL, "Atom groups:           " + atomGroups);
      LOG.log(LOG_LEVEL, "Bonus charge:          " + bonusCharge);
    }

    this.stoichiometricCoeff = stoichiometricCoeff;
    // The list is stored without a copy.
    this.atomGroups = atomGroups;
    this.formalCharge = new Lazy<>(this::calculateFormalCharge);
    this.bonusCharge = bonusCharge;
  }

  public BigDecimal stoichiometricCoeff() {
    return stoichiometricCoeff;
  }

  public Optional<BigDecimal> formalCharge() {
    return formalCharge.get();
  }

  public BigDecimal bonusCharge() {
    return bonusCharge;
  }

  /**
   * Trace: bonus 1 and coefficient 2 with one [O-2] atom give 1 + 2 × (-2) = -3. Any exception,
   * including a non-numeric group multiplier, yields empty.
   */
  private Optional<BigDecimal> calculateFormalCharge() {
    try {
      // A one-element array lets the lambda update the running sum.
      BigDecimal[] formalCharge = new BigDecimal[] { bonusCharge };
      forEachAtom((atom, multiplier) -> {
        var charge = BigDecimal.valueOf(atom.charge());
        var multipliedCharge = multiplier.multiply(charge, MathContext.DECIMAL64);
        var newAmount = formalCharge[0].add(multipliedCharge);
        formalCharge[0] = newAmount;
      });
      return Optional.of(formalCharge[0]);
    } catch (Exception e) {
      return Optional.empty();
    }
  }

  public List<FormulaAtomGroup> atomGroups() {
    return atomGroups;
  }

  /**
   * The stoichiometric coefficient is the starting multiplier for every top-level group.
   */
  void forEachAtom(BiConsumer<FormulaAtom, BigDecimal> consumer)
      throws FormulaAtomGroup.NonExactGroupMultiplierException {
    for (FormulaAtomGroup g : atomGroups) {
      g.forEachAtom(stoichiometricCoeff, consumer);
    }
  }

  boolean containsNonNumericGroupMultiplier() {
    return atomGroups.stream().anyMatch(FormulaAtomGroup::containsNonNumericGroupMultiplier);
  }

  @Override
  public String toString() {
    return toString(Function.identity(), BigDecimal::toString);
  }

  public String toString(Function<FormulaAtom, FormulaAtom> atomTransformer,
                         Function<BigDecimal, String> bigDecimalToStringFunction) {
    return toString(atomTransformer, bigDecimalToStringFunction, false);
  }

  public String toString(Function<FormulaAtom, FormulaAtom> atomTransformer,
                         Function<BigDecimal, String> bigDecimalToStringFunction,
                         boolean showFormalCharge) {
    // compareTo treats 1.0 as 1, so it is omitted as well.
    String coeff = stoichiometricCoeff.compareTo(BigDecimal.ONE) == 0 ? "" :
        bigDecimalToStringFunction.apply(stoichiometricCoeff);
    return coeff + FormulaAtomGroup.formulaGroupsToString(atomGroups, atomTransformer, bigDecimalToStringFunction) +
        (showFormalCharge ? formalChargeAsString(bigDecimalToStringFunction) : "");
  }

  /**
   * Throws when the charge is unknown and returns "" for zero. -2 gives "[-2]"; +1 gives "[+1]",
   * or "[+]" under MolecularFormula's rule-based formatter, which prints 1 as "".
   */
  private String formalChargeAsString(Function<BigDecimal, String> bigDecimalToStringFunction) {
    var formalCharge = this.formalCharge().orElseThrow(() ->
        new IllegalStateException("Formula cannot be generated as its formal charge is unknown."));
    int sign = formalCharge.compareTo(BigDecimal.ZERO);
    return sign == 0 ? "" : ("[" + (sign > 0 ? "+" : "-") + bigDecimalToStringFunction.apply(formalCharge.abs()) + "]");
  }

}
