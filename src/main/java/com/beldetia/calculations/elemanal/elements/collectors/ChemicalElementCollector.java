/*
 * Narrows the atom-level collector to chemical elements. Each atom is handed to its element, and
 * isotopes fall back to the plain-element callback unless an implementation overrides
 * acceptIsotope.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.elements.Isotope;

import java.math.BigDecimal;

public interface ChemicalElementCollector<T> extends ElementalAnalysisAtomCollector<T> {


	@Override
	default void accept(ElementalAnalysisAtom atom, BigDecimal multiplier) {
		// Dispatch is delegated to the element returned by the atom, passing this collector and
		// the multiplier unchanged.
		atom.element().accept(this, multiplier);
	}


	void acceptElement(ChemicalElement element, BigDecimal multiplier);


	default void acceptIsotope(Isotope isotope, BigDecimal multiplier) {
		acceptElement(isotope, multiplier);
	}


	@Override
	T result();


}
