/*
 * Read-only description of an atom type: its symbol, name, atomic number, isotope, weight and
 * nature.
 */
package com.beldetia.noam.model.elements;

import com.beldetia.noam.model.AtomNature;

public interface Element {

    String getSymbol();

    String getName();

    int getAtomicNumber();

    int getIsotope();

    AtomNature getAtomNature();

    double getAtomicWeight();

}
