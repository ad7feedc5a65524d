/*
 * Sums the radical count times the multiplier over all atoms. It works on atoms directly rather
 * than on their elements, since the radical is read from the atom.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;

import java.math.BigDecimal;

public class RadicalCalculator implements ElementalAnalysisAtomCollector<BigDecimal> {


	private BigDecimal result = BigDecimal.ZERO;


	@Override
	public void accept(ElementalAnalysisAtom atom, BigDecimal multiplier) {
		// Atoms without a radical add nothing, so a formula with none yields zero.
		atom.radical().ifPresent(r -> addRadical(r, multiplier));
	}


	private void addRadical(int radical, BigDecimal multiplier) {
		result = result.add(multiplier.multiply(BigDecimal.valueOf(radical)));
	}


	@Override
	public BigDecimal result() {
		return result;
	}


}
