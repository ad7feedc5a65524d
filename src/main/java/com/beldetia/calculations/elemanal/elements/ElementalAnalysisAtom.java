/*
 * Pairs a chemical element with an optional radical value and serves as the element type of the
 * atom multiset, so equality and hashing combine both parts: atoms differing only in radical stay
 * separate entries, while elements whose masses differ only in scale count as equal.
 */
package com.beldetia.calculations.elemanal.elements;

import java.util.Objects;
import java.util.OptionalInt;

public class ElementalAnalysisAtom {

    private final ChemicalElement element;
    private final OptionalInt radical;

    public ElementalAnalysisAtom(ChemicalElement element) {
        this(element, null);
    }

    public ElementalAnalysisAtom(ChemicalElement element, Integer radical) {
        this.element = element;
        // A null radical becomes an empty OptionalInt, so an atom from the one-argument
        // constructor equals one built with an explicit null.
        this.radical = (radical != null) ? OptionalInt.of(radical) : OptionalInt.empty();
    }

    public ChemicalElement element() {
        return element;
    }

    public OptionalInt radical() {
        return radical;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) return false;
        ElementalAnalysisAtom other = (ElementalAnalysisAtom) o;
        return Objects.equals(element, other.element) && Objects.equals(radical, other.radical);
    }

    @Override
    public int hashCode() {
        return Objects.hash(element, radical);
    }

}
