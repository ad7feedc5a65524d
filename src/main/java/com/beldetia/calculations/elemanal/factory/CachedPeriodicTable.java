/*
 * Builds chemical elements and isotopes from PeriodicSystem data (symbol, mass, mass precision,
 * abundance), creating a new object on every call. Symbol lookups go through findAtomicNumber,
 * with D and T mapped to hydrogen isotopes 2 and 3. isotopes enumerates every isotope
 * PeriodicSystem lists for an element and carries over the element's charge.
 */
package com.beldetia.calculations.elemanal.factory;

import beldetia.struc.PeriodicSystem;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

class CachedPeriodicTable implements PeriodicTable {
    @Override
    public ChemicalElement getElement(int atomicNumber, int charge) {
        double mass = PeriodicSystem.getMass(atomicNumber);
        int massScale = PeriodicSystem.getMassPrecision(atomicNumber);
        // setScale with no rounding mode throws ArithmeticException if the mass has more decimals
        // than the reported precision.
        return new ChemicalElement(atomicNumber, PeriodicSystem.getSymbol(atomicNumber),
            BigDecimal.valueOf(mass).setScale(massScale), charge);
    }

    public ChemicalElement getElement(String symbol, int charge) {
        Objects.requireNonNull(symbol);
        // D and T are checked before the lookup because they name hydrogen isotopes rather than
        // elements.
        if (symbol.equals("D")) return getIsotope(1, 2, charge);
        if (symbol.equals("T")) return getIsotope(1, 3, charge);
        try {
            return getElement(findAtomicNumber(symbol), charge);
        }
        catch (IllegalArgumentException iae) {
            // The requested charge is dropped here; group symbols always have charge 0.
            return new GroupSymbol(symbol);
        }
    }

    @Override
    public Isotope getIsotope(int atomicNumber, int massNumber, int charge) {
        double mass = PeriodicSystem.getMass(atomicNumber, massNumber);
        int massScale = PeriodicSystem.getMassPrecision(atomicNumber, massNumber);
        return new Isotope(atomicNumber, PeriodicSystem.getSymbol(atomicNumber),
                BigDecimal.valueOf(mass).setScale(massScale),
                charge, massNumber, BigDecimal.valueOf(PeriodicSystem.getAbundance(atomicNumber, massNumber)));
    }

    public Set<Isotope> isotopes(ChemicalElement element) {
        // LinkedHashSet keeps the index order from PeriodicSystem, and the result is returned
        // read-only.
        Set<Isotope> isotopes = new LinkedHashSet<>();
        int atomicNumber = element.atomicNumber();
        for (int j = 0; j < PeriodicSystem.getIsotopeCount(atomicNumber); ++j) {
            int massNumber = PeriodicSystem.getIsotope(atomicNumber, j);
            isotopes.add(getIsotope(atomicNumber, massNumber, element.charge()));
        }
        return Collections.unmodifiableSet(isotopes);
    }

    public int findAtomicNumber(String symbol) {
        return PeriodicSystem.findAtomicNumber(symbol);
    }

    /**
     * Placeholder with atomic number 0 and zero mass, used for symbols the periodic table does not
     * know.
     */
    private static class GroupSymbol extends ChemicalElement {
        GroupSymbol(String symbol) {
            super(0, symbol, BigDecimal.ZERO, 0);
        }

        public void accept(ChemicalElementCollector<?> collector, BigDecimal multiplier) {
            // unknown group symbols contribute nothing to the collectors
        }
    }
}
