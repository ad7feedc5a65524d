package com.beldetia.calculations.elemanal.elements;

import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;

import java.math.BigDecimal;
import java.util.Objects;

public class Isotope extends ChemicalElement {

    private final int massNumber;
    /**
     * Abundance is part of equality, so the same isotope with different abundance values counts as
     * distinct.
     */
    private final BigDecimal abundance;

    public Isotope(int atomicNumber, String chemicalSymbol, BigDecimal mass, int charge, int massNumber, BigDecimal abundance) {
        super(atomicNumber, chemicalSymbol, mass, charge);
        this.massNumber = massNumber;
        this.abundance = abundance;
    }

    public int massNumber() {
        return massNumber;
    }

    public BigDecimal abundance() {
        return abundance;
    }

    @Override
    public void accept(ChemicalElementCollector<?> collector, BigDecimal multiplier) {
        collector.acceptIsotope(this, multiplier);
    }

    /**
     * Returns equality based on all fields of this class, including abundance.
     *
     * @param o an object to be tested for equality
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) return false;
        Isotope other = (Isotope) o;
        // Masses and abundances are compared with compareTo, ignoring scale. Their hashes also
        // ignore scale.
        return (atomicNumber() == other.atomicNumber()) && (charge() == other.charge()) && Objects.equals(chemicalSymbol(), other.chemicalSymbol()) && mass().compareTo(other.mass()) == 0 && (massNumber() == other.massNumber()) && abundance().compareTo(other.abundance()) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(atomicNumber(), charge(), chemicalSymbol(), mass().stripTrailingZeros(), massNumber(), abundance().stripTrailingZeros());
    }

}
