package com.beldetia.calculations.elemanal.elements;

import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;

import java.math.BigDecimal;
import java.util.Objects;

public class ChemicalElement {

    private final int atomicNumber;
    /**
     * The symbol takes part in equality alongside the atomic number.
     */
    private final String chemicalSymbol;
    /**
     * Atomic mass is derived from the average of the masses of the element's natural isotopes, taking the respective
     * abundances into account. The definition of standard atomic mass is as follows: the mass of an atom of the
     * specific isotope of the element averaged over various terrestrial samples weighted by their terrestrial abundance.
     */
    private final BigDecimal mass;
    /**
     * Two charge states of the same element are different elements, both for equality and as
     * multiset keys.
     */
    private final int charge;

    public ChemicalElement(int atomicNumber, String chemicalSymbol, BigDecimal mass, int charge) {
        this.atomicNumber = atomicNumber;
        this.chemicalSymbol = chemicalSymbol;
        this.mass = mass;
        this.charge = charge;
    }

    public int atomicNumber() {
        return atomicNumber;
    }

    public String chemicalSymbol() {
        return chemicalSymbol;
    }

    public BigDecimal mass() {
        return mass;
    }

    public int charge() {
        return charge;
    }

    /**
     * This is double dispatch: the runtime type picks the collector callback, and Isotope
     * overrides it to call acceptIsotope.
     */
    public void accept(ChemicalElementCollector<?> collector, BigDecimal multiplier) {
        collector.acceptElement(this, multiplier);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // An exact class check, so an Isotope never equals a ChemicalElement with the same fields.
        // This keeps equals symmetric across the subclass.
        if (o == null || o.getClass() != getClass()) return false;
        ChemicalElement other = (ChemicalElement) o;
        // Mass is compared with compareTo, so 12.0 and 12.00 are equal. hashCode strips trailing
        // zeros from the mass, so equal elements with masses of different scale hash alike.
        return (atomicNumber() == other.atomicNumber()) && (charge() == other.charge()) && Objects.equals(chemicalSymbol(), other.chemicalSymbol()) && mass().compareTo(other.mass()) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(atomicNumber(), charge(), chemicalSymbol(), mass().stripTrailingZeros());
    }

}
