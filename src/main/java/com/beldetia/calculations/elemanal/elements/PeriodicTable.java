package com.beldetia.calculations.elemanal.elements;

import java.util.Set;

public interface PeriodicTable {

    /**
     * An element is looked up by atomic number or by symbol, and always together with a charge,
     * because charge is part of an element's identity.
     */
    ChemicalElement getElement(int atomicNumber, int charge);

    ChemicalElement getElement(String symbol, int charge);

    Isotope getIsotope(int atomicNumber, int massNumber, int charge);

    /**
     * Determines the atomic number of the given element symbol.
     *
     * @param symbol the symbol of the element
     * @return the atomic number of this symbol
     * @throws IllegalArgumentException if this symbol does not match any standard element
     */
    int findAtomicNumber(String symbol) throws IllegalArgumentException;

    /**
     * These are the isotopes of the given element, for example to build an isotope distribution.
     */
    Set<Isotope> isotopes(ChemicalElement element);

}
