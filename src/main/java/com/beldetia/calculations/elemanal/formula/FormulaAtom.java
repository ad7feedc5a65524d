/*
 * Immutable value for one atom of a formula: element symbol, optional mass number and integer
 * charge. The constructor rewrites the symbols "D" and "T" to "H" with mass number 2 or 3. equals
 * and hashCode compare all three fields, so isotopes and ions of one element are distinct atoms.
 * toString writes an atom in bracket notation whenever a mass number or a charge must be shown.
 */
package com.beldetia.calculations.elemanal.formula;

import java.util.Objects;
import java.util.Optional;

public class FormulaAtom {

  /**
   * Plain hydrogen, with no mass number and charge 0.
   */
  public static final FormulaAtom HYDROGEN = from("H", 0);

  private final String symbol;
  private final Optional<Integer> massNumber;
  private final int charge;

  public static FormulaAtom from(String symbol, int charge) {
    return new FormulaAtom(symbol, Optional.empty(), charge);
  }

  public static FormulaAtom from(String symbol, int massNumber, int charge) {
    return new FormulaAtom(symbol, Optional.of(massNumber), charge);
  }

  public static FormulaAtom from(String symbol, Optional<Integer> massNumber, int charge) {
    return new FormulaAtom(symbol, massNumber, charge);
  }

  /**
   * For "D" or "T" the given massNumber is dropped; ("D", Optional.of(5), 0) yields symbol H, mass
   * number 2, charge 0. FormulaAtomTransformer calls this constructor directly with an Optional.
   */
  FormulaAtom(String symbol, Optional<Integer> massNumber, int charge) {
    if (symbol.equals("D")) {
      this.symbol = "H";
      this.massNumber = Optional.of(2);
    } else if (symbol.equals("T")) {
      this.symbol = "H";
      this.massNumber = Optional.of(3);
    } else {
      this.symbol = symbol;
      this.massNumber = massNumber;
    }
    this.charge = charge;
  }

  public String symbol() {
    return symbol;
  }

  public Optional<Integer> massNumber() {
    return massNumber;
  }

  public int charge() {
    return charge;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o == null || o.getClass() != getClass()) {
      return false;
    } else {
      FormulaAtom f = (FormulaAtom)o;
      return symbol.equals(f.symbol)
          && massNumber.equals(f.massNumber)
          && charge == f.charge;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(symbol, massNumber, charge);
  }

  /**
   * Trace: mass 13, symbol C, charge -2 gives "[" "13" "C" "-" "2" "]" = "[13C-2]"; no mass and
   * charge +1 gives "[Na+]"; no mass and charge 0 gives bare "C".
   */
  private String toString(boolean withCharge) {
    final StringBuilder sb = new StringBuilder();
    // Brackets are needed only when a mass number is present or a nonzero charge is shown; the
    // same test closes them below.
    if (massNumber.isPresent() || (withCharge && charge != 0)) {
      sb.append("[");
    }
    if (massNumber.isPresent()) {
      sb.append(massNumber.get());
    }
    sb.append(symbol);
    if (withCharge && charge < 0) {
      sb.append("-");
    }
    if (withCharge && charge > 0) {
      sb.append("+");
    }
    // A magnitude of 1 is written as the sign alone.
    if (withCharge && Math.abs(charge) > 1) {
      sb.append(Math.abs(charge));
    }
    if (massNumber.isPresent() || (withCharge && charge != 0)) {
      sb.append("]");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return toString(true);
  }
}
