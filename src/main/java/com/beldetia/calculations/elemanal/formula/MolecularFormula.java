/*
 * Represents a whole formula as an unmodifiable list of fragments. toMultiset collects every atom
 * with its effective multiplicity. collapseNestedGroups flattens each fragment into one group, and
 * collapseFragments merges all fragments into one. toString first applies one of the two
 * collapses. Which one depends on whether DOT_DISCONNECTED_FRAGMENTS is in the rules. It then
 * transforms atoms by the rules and joins the fragments with ".".
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MolecularFormula {

  private final List<FormulaFragment> fragments;

  public MolecularFormula(FormulaFragment fragment) {
    this(List.of(fragment));
  }

  public MolecularFormula(List<FormulaFragment> fragments) {
    this.fragments = List.copyOf(fragments);
  }

  public List<FormulaFragment> fragments() {
    return fragments;
  }

  /**
   * Each atom reaches the builder with coefficient times group multipliers. A non-numeric group
   * multiplier is rethrown as IllegalArgumentException.
   */
  public RealMultiset<FormulaAtom> toMultiset() {
    try {
      ImmutableRealMultiset.Builder<FormulaAtom> builder = ImmutableRealMultiset.builder();
      forEachAtom(builder::add);
      return builder.build();
    } catch (FormulaAtomGroup.NonExactGroupMultiplierException e) {
      throw new IllegalArgumentException(e);
    }
  }

  void forEachAtom(BiConsumer<FormulaAtom, BigDecimal> consumer)
      throws FormulaAtomGroup.NonExactGroupMultiplierException {
    for (FormulaFragment f : fragments) {
      f.forEachAtom(consumer);
    }
  }

  /**
   * Each fragment keeps its coefficient and bonus charge. Its groups are poured into one builder
   * with starting multiplier 1, so "2(CH2)3" becomes coefficient 2 with a group of C 3, H 6.
   * Non-numeric groups stay nested.
   */
  public MolecularFormula collapseNestedGroups() {
    List<FormulaFragment> newFrags = new ArrayList<>();
    for (FormulaFragment fragment : fragments) {
      FormulaAtomGroup.Builder builder = FormulaAtomGroup.builder();
      fragment.atomGroups().forEach(group -> group.collapseTo(builder, BigDecimal.ONE));
      newFrags.add(
          new FormulaFragment(
              fragment.stoichiometricCoeff(),
              List.of(builder.build()),
              fragment.bonusCharge()));
    }
    return new MolecularFormula(newFrags);
  }

  /**
   * Coefficients are folded into the multiplicities and bonus charges summed. Fragments 2 H2O and
   * NaCl become one fragment, with coefficient 1, holding H 4, O 2, Na 1, Cl 1.
   */
  public MolecularFormula collapseFragments() {
    FormulaAtomGroup.Builder builder = FormulaAtomGroup.builder();
    BigDecimal bonusCharge = BigDecimal.ZERO;
    for (FormulaFragment fragment : fragments) {
      fragment.atomGroups().forEach(group -> group.collapseTo(builder, fragment.stoichiometricCoeff()));
      bonusCharge = bonusCharge.add(fragment.bonusCharge());
    }
    FormulaFragment fragment = new FormulaFragment(BigDecimal.ONE, List.of(builder.build()), bonusCharge);
    return new MolecularFormula(List.of(fragment));
  }

  public boolean containsNonNumericGroupMultiplier() {
    return fragments.stream().anyMatch(FormulaFragment::containsNonNumericGroupMultiplier);
  }

  @Override
  public String toString() {
    return toString(EnumSet.of(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS));
  }

  public String toString(Set<FormulaGenerationRule> rules,
                         Function<BigDecimal, String> bigDecimalToStringFunction) {
    // With the dot rule fragments stay separate; otherwise they are merged into one.
    var fragments = rules.contains(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS) ? collapseNestedGroups().fragments() :
                    collapseFragments().fragments();
    FormulaAtomTransformer transformer = FormulaAtomTransformer.from(rules);
    boolean showFormalCharge = FormulaGenerationRule.showFormalCharge(rules);
    return fragments.stream()
        .map(f -> f.toString(transformer, bigDecimalToStringFunction, showFormalCharge))
        .collect(Collectors.joining("."));
  }

  public String toString(Set<FormulaGenerationRule> rules) {
    // Values equal to 1 print as "", so a multiplicity of 1 is left off: CH4, not C1H4.
    return toString(rules, bigDecimal -> bigDecimal.compareTo(BigDecimal.ONE) == 0 ? "" : bigDecimal.toString());
  }
}
