/*
 * Replaces each plain element by its most abundant isotope from the periodic table and forwards
 * it, like explicit isotopes, to an inner MassCalculator. That calculator's charge correction and
 * rounding give the final value.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;

/**
 * Calculates the exact mass of a molecule. Internally this works by picking the most frequent isotope of the element and
 * passing it to a {@link MassCalculator}.
 */
public class ExactMassCalculator implements ChemicalElementCollector<BigDecimal> {


	private final PeriodicTable periodicTable;
	private final MassCalculator massCalculator;


	public ExactMassCalculator(PeriodicTable periodicTable) {
		this.periodicTable = periodicTable;
		massCalculator = new MassCalculator();
	}


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
		// Collections.max with the abundance comparator picks the isotope with the largest
		// abundance; an element with no isotopes in the table makes it throw
		// NoSuchElementException.
		Isotope mostFrequentIsotope = Collections.max(periodicTable.isotopes(element), new IsotopeAbundanceComparator());
		// MassCalculator does not override acceptIsotope, so this lands in its acceptElement and
		// adds the isotope's own mass times the coefficient.
		massCalculator.acceptIsotope(mostFrequentIsotope, coefficient);
	}


	@Override
	public void acceptIsotope(Isotope isotope, BigDecimal coefficient) {
		massCalculator.acceptIsotope(isotope, coefficient);
	}


	@Override
	public BigDecimal result() {
		// The scale of the returned value is the smallest scale among the isotope masses used, or
		// zero if nothing was added.
		return massCalculator.result();
	}


	private static class IsotopeAbundanceComparator implements Comparator<Isotope> {

		@Override
		public int compare(Isotope isotope1, Isotope isotope2) {
			return isotope1.abundance().compareTo(isotope2.abundance());
		}


	}


}
