/*
 * Sums charge times multiplier over every element and isotope reported, giving the net charge of
 * the whole formula.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;

import java.math.BigDecimal;

public class ChargeCalculator implements ChemicalElementCollector<BigDecimal> {


	private BigDecimal result = BigDecimal.ZERO;


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal multiplier) {
		// For example, two atoms of charge -1 add -2, and an empty formula yields zero.
		result = result.add(multiplier.multiply(BigDecimal.valueOf(element.charge())));
	}


	@Override
	public BigDecimal result() {
		return result;
	}


}
