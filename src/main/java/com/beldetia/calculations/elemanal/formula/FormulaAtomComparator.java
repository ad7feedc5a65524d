/*
 * Provides two fixed orderings of atoms: by symbol, then by mass number with absent counted as 0,
 * then by charge, with 0 sorted before every other integer in both numeric keys. The carbon
 * variant puts "C" and then "H" ahead of all other symbols, which stay alphabetical. comparator
 * picks one of them.
 */
package com.beldetia.calculations.elemanal.formula;

import java.util.Comparator;

public class FormulaAtomComparator {

  private static final Comparator<FormulaAtom> NATURAL_COMPARATOR;

  private static final Comparator<FormulaAtom> C_AND_H_FIRST_COMPARATOR;

  static {
    // With 0 forced first, charges -1, 0, 2 sort as 0, -1, 2.
    Comparator<Integer> zerosFirstIntComparator = withFirst(0, Comparator.naturalOrder());
    NATURAL_COMPARATOR =
        create(Comparator.naturalOrder(), zerosFirstIntComparator);
    C_AND_H_FIRST_COMPARATOR =
        create(withFirst("C", withFirst("H", Comparator.naturalOrder())), zerosFirstIntComparator);
  }

  private static Comparator<FormulaAtom> create(Comparator<String> symbolComparator,
                                                Comparator<Integer> integerComparator) {
    return Comparator.comparing(FormulaAtom::symbol, symbolComparator)
        .thenComparing(a -> a.massNumber().orElse(0), integerComparator)
        .thenComparing(FormulaAtom::charge, integerComparator);
  }

  public static Comparator<FormulaAtom> comparator(boolean containsCarbonAtom) {
    return containsCarbonAtom ? C_AND_H_FIRST_COMPARATOR : NATURAL_COMPARATOR;
  }

  /**
   * Wraps compareRest so that firstValue ranks below every other value. With withFirst("C",
   * withFirst("H", natural)): ("H","C") returns 1, ("H","Br") returns -1, so the order is C, H,
   * Br, N.
   */
  private static <T> Comparator<T> withFirst(T firstValue, Comparator<T> compareRest) {
    return (o1, o2) -> {
      boolean matches1 = firstValue.equals(o1);
      boolean matches2 = firstValue.equals(o2);
      return !matches1 && !matches2 ? compareRest.compare(o1, o2) :
          (matches1 && matches2 ? 0 : (matches1 ? -1 : 1));
    };
  }
}
