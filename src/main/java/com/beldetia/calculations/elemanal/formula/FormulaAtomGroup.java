/*
 * Represents a tree of atom groups. Each group holds atoms with real multiplicities, an optional
 * multiplier text and nested subgroups. A missing multiplier counts as 1, a parsable one as its
 * BigDecimal value, and any other text as non-numeric. forEachAtom walks the tree and passes each
 * atom with its product of multipliers, failing on non-numeric text. collapseTo flattens numeric
 * levels into a Builder but keeps non-numeric groups as nested groups. toString renders a group as
 * text such as "(CH2)3".
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FormulaAtomGroup {

  private static final System.Logger LOG = System.getLogger(FormulaAtomGroup.class.getName());

  private static final System.Logger.Level LOG_LEVEL = System.Logger.Level.TRACE;

  private final RealMultiset<FormulaAtom> groupAtoms;
  private final Optional<String> groupMultiplier;
  private final List<FormulaAtomGroup> nestedGroups;

  public FormulaAtomGroup(RealMultiset<FormulaAtom> groupAtoms,
                          Optional<String> groupMultiplier,
                          List<FormulaAtomGroup> nestedGroups) {
    // The log messages are built only when TRACE is enabled.
    if (LOG.isLoggable(System.Logger.Level.TRACE)) {
      LOG.log(LOG_LEVEL, "Group atoms:   " + groupAtoms);
      LOG.log(LOG_LEVEL, "Group mltp.:   " + groupMultiplier);
      LOG.log(LOG_LEVEL, "Nested groups: " + nestedGroups);
    }

    this.groupAtoms = groupAtoms;
    this.groupMultiplier = groupMultiplier;
    // List.copyOf gives an unmodifiable list and rejects null elements; groupAtoms is stored as
    // passed.
    this.nestedGroups = List.copyOf(nestedGroups);
  }

  public FormulaAtomGroup(RealMultiset<FormulaAtom> groupAtoms,
                          List<FormulaAtomGroup> nestedGroups) {
    this(groupAtoms, Optional.empty(), nestedGroups);
  }

  public FormulaAtomGroup(RealMultiset<FormulaAtom> groupAtoms) {
    this(groupAtoms, Optional.empty(), Collections.emptyList());
  }

  public RealMultiset<FormulaAtom> groupAtoms() {
    return groupAtoms;
  }

  public List<FormulaAtomGroup> nestedGroups() {
    return nestedGroups;
  }

  /**
   * Absent gives 1, "3" gives 3, "0.5" gives 0.5, and text that BigDecimal cannot parse, such as
   * "n", gives empty.
   */
  Optional<BigDecimal> groupMultiplierAsBigDecimal() {
    if (groupMultiplier.isEmpty()) {
      return Optional.of(BigDecimal.ONE);
    } else try {
      return groupMultiplier.map(BigDecimal::new);
    } catch (NumberFormatException nfe) {
      return Optional.empty();
    }
  }

  /**
   * A numeric multiplier is multiplied into the running one. Outer 2 and group "3" holding C 1 put
   * C 6 into builder. A non-numeric group collects its contents, under the outer multiplier only,
   * in a fresh builder. It is added as a nested group with its own text: outer 2 and group "n"
   * with C 1, H 2 become nested group C 2, H 4 with multiplier "n".
   */
  void collapseTo(Builder builder, BigDecimal multiplier) {
    groupMultiplierAsBigDecimal().ifPresentOrElse(
        gm -> collapseToIgnoringOwnMultiplier(builder, multiplier.multiply(gm, MathContext.DECIMAL64)),
        () -> {
          Builder b = builder();
          collapseToIgnoringOwnMultiplier(b, multiplier);
          builder.add(b.build(groupMultiplier));
        });
  }

  /**
   * Own atoms go in first, then each nested group recurses with the same multiplier and applies
   * its own.
   */
  private void collapseToIgnoringOwnMultiplier(Builder builder, BigDecimal multiplier) {
    builder.addAll(groupAtoms, multiplier);
    nestedGroups.forEach(g -> g.collapseTo(builder, multiplier));
  }

  /**
   * True if this group or any descendant has a multiplier that cannot be parsed.
   */
  boolean containsNonNumericGroupMultiplier() {
    return groupMultiplierAsBigDecimal().isEmpty()
        || nestedGroups.stream().anyMatch(FormulaAtomGroup::containsNonNumericGroupMultiplier);
  }

  /**
   * The running multiplier is multiplied by this group's own one. Outer 2, group "3" and H of
   * multiplicity 2 reach the consumer as H, 12. Arithmetic is rounded to DECIMAL64. The exception
   * is thrown when a non-numeric group is reached, after earlier atoms were already passed to the
   * consumer.
   */
  void forEachAtom(BigDecimal multiplier, BiConsumer<FormulaAtom, BigDecimal> consumer)
      throws NonExactGroupMultiplierException {
    BigDecimal
        m = groupMultiplierAsBigDecimal().orElseThrow(NonExactGroupMultiplierException::new)
        .multiply(multiplier, MathContext.DECIMAL64);
    for (RealMultiset.Entry<FormulaAtom> e : groupAtoms.entries()) {
      consumer.accept(e.element(), e.multiplicity().multiply(m, MathContext.DECIMAL64));
    }
    for (FormulaAtomGroup g : nestedGroups()) {
      g.forEachAtom(m, consumer);
    }
  }

  /**
   * Atoms are transformed before sorting, but carbon-first order is decided from the untransformed
   * atoms. Zero coefficients are skipped. A coefficient with a positive scale is parenthesized: C
   * with 0.5 gives "C(0.5)", and 2.0 gives "C(2.0)". With the default BigDecimal::toString,
   * coefficient 1 prints as "C1".
   */
  public String toString(Function<FormulaAtom, FormulaAtom> atomTransformer,
                         Function<BigDecimal, String> bigDecimalToStringFunction) {
    RealMultiset<FormulaAtom> transformed = groupAtoms.transform(atomTransformer);
    StringBuilder sb = new StringBuilder();
    if (groupMultiplier.isPresent()) {
      sb.append("(");
    }
    // The TreeSet keeps one element per atom the comparator ranks equal.
    SortedSet<FormulaAtom> sortedElements =  transformed.entries().stream()
        .map(RealMultiset.Entry::element)
        .collect(Collectors.toCollection(() -> new TreeSet<>(FormulaAtomComparator.comparator(containsCarbonAtom(groupAtoms)))));
    for (FormulaAtom f : sortedElements) {
      BigDecimal coeff = transformed.multiplicity(f);
      if (coeff.compareTo(BigDecimal.ZERO) == 0) {
        continue;
      }
      sb.append(f.toString());
      if (coeff.scale() <= 0) {
        sb.append(bigDecimalToStringFunction.apply(coeff));
      } else {
        sb.append("(" + bigDecimalToStringFunction.apply(coeff) + ")");
      }
    }
    sb.append(formulaGroupsToString(nestedGroups, atomTransformer, bigDecimalToStringFunction));
    if (groupMultiplier.isPresent()) {
      sb.append(")");
      sb.append(groupMultiplier.get());
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return toString(Function.identity(), BigDecimal::toString);
  }

  /**
   * The first group is written as is, and each later group is wrapped in parentheses unless it
   * already starts with "(". Groups "CH3" and "OH" give "CH3(OH)"; no groups give "".
   */
  public static String formulaGroupsToString(Iterable<FormulaAtomGroup> groups,
                                             Function<FormulaAtom, FormulaAtom> atomTransformer,
                                             Function<BigDecimal, String> bigDecimalToStringFunction) {
    StringBuilder sb = new StringBuilder();
    Iterator<FormulaAtomGroup> it = groups.iterator();
    if (it.hasNext()) {
      sb.append(it.next().toString(atomTransformer, bigDecimalToStringFunction));
    }
    while (it.hasNext()) {
      String group = it.next().toString(atomTransformer, bigDecimalToStringFunction);
      if (group.startsWith("(")) {
        sb.append(group);
      } else {
        sb.append("(").append(group).append(")");
      }
    }
    return sb.toString();
  }

  /**
   * Counts any "C" entry, whatever its multiplicity.
   */
  private static boolean containsCarbonAtom(RealMultiset<FormulaAtom> atoms) {
    return atoms.entries().stream().map(entry -> entry.element().symbol())
        .anyMatch(s -> s.equals("C"));
  }

  static Builder builder() {
    return new Builder();
  }

  /**
   * Thrown by forEachAtom when a group multiplier cannot be parsed as a number.
   */
  static class NonExactGroupMultiplierException extends Exception {
  }

  /**
   * Collects atoms and nested groups, then build wraps them in a group with an optional multiplier
   * text.
   */
  static final class Builder {

    private final ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
    private final List<FormulaAtomGroup> groups = new ArrayList<>();

    private Builder() {
    }

    /**
     * Each multiplicity is scaled by multiplier under DECIMAL64 before being added.
     */
    void addAll(RealMultiset<FormulaAtom> atoms, BigDecimal multiplier) {
      atoms.entries().forEach(e -> {
        add(e.element(), e.multiplicity().multiply(multiplier, MathContext.DECIMAL64));
      });
    }

    void add(FormulaAtom atom, BigDecimal multiplier) {
      atoms.add(atom, multiplier);
    }

    void add(FormulaAtomGroup group) {
      groups.add(group);
    }

    FormulaAtomGroup build() {
      return build(Optional.empty());
    }

    FormulaAtomGroup build(Optional<String> groupMultiplier) {
      return new FormulaAtomGroup(atoms.build(), groupMultiplier, groups);
    }
  }
}
