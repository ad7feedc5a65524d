/*
 * Sums integer masses. Each plain element is replaced by its most abundant isotope from the
 * periodic table, and each isotope's mass is rounded to a whole number, multiplied by the
 * multiplier and added to the running total.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Comparator;

public class NominalMassCalculator implements ChemicalElementCollector<BigDecimal> {


	private final PeriodicTable periodicTable;
	private BigDecimal nominalMass = BigDecimal.ZERO;


	public NominalMassCalculator(PeriodicTable periodicTable) {
		this.periodicTable = periodicTable;
	}


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal multiplier) {
		// Throws NoSuchElementException if the table holds no isotopes for the element.
		Isotope mostFrequentIsotope = Collections.max(periodicTable.isotopes(element), Comparator.comparing(Isotope::abundance));
		addToNominalMass(mostFrequentIsotope, multiplier);
	}


	@Override
	public void acceptIsotope(Isotope isotope, BigDecimal multiplier) {
		addToNominalMass(isotope, multiplier);
	}


	@Override
	public BigDecimal result() {
		// No charge correction is applied to this total.
		return nominalMass;
	}


	private void addToNominalMass(Isotope isotope, BigDecimal multiplier) {
		// Rounding is HALF_UP to zero decimals, so 34.969 becomes 35; with multiplier 2 it adds
		// 70.
		BigDecimal roundedMass = isotope.mass().setScale(0, RoundingMode.HALF_UP);
		nominalMass = nominalMass.add(roundedMass.multiply(multiplier));
	}


}
