/*
 * Collects only isotopes whose atomic number and mass number both match the configured pair,
 * summing their coefficients in a multiset. Plain elements are ignored because acceptElement is
 * overridden with an empty body.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;

import java.math.BigDecimal;

public class IsotopeFilter implements ChemicalElementCollector<RealMultiset<ChemicalElement>> {


	private final int atomicNumber;
	private final int massNumber;
	private final ImmutableRealMultiset.Builder<ChemicalElement> builder = ImmutableRealMultiset.builder();


	public IsotopeFilter(int atomicNumber, int massNumber) {
		this.atomicNumber = atomicNumber;
		this.massNumber = massNumber;
	}


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
		//plain elements are ignored, only isotopes are collected
	}


	@Override
	public void acceptIsotope(Isotope isotope, BigDecimal coefficient) {
		// Both numbers must match, so an isotope of the right element with another mass number is
		// skipped.
		if (isotope.atomicNumber() == atomicNumber && isotope.massNumber() == massNumber) {
			builder.add(isotope, coefficient);
		}
	}


	@Override
	public RealMultiset<ChemicalElement> result() {
		return builder.build();
	}


}
