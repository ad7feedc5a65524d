/*
 * Adds up element masses times coefficients, then corrects for electrons using the net charge. The
 * result is rounded to the coarsest precision seen among the input masses.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MassCalculator implements ChemicalElementCollector<BigDecimal> {


	private static final BigDecimal ELECTRON_MASS = new BigDecimal("0.0005485799");
	private BigDecimal mass = BigDecimal.ZERO;
	/**
	 * Starts at MAX_VALUE so the first mass sets it; afterwards it keeps the smallest scale seen.
	 */
	private int scale = Integer.MAX_VALUE;
	private BigDecimal charge = BigDecimal.ZERO;


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
		mass = mass.add(element.mass().multiply(coefficient));
		scale = Math.min(scale, element.mass().scale());
		charge = charge.add(BigDecimal.valueOf(element.charge()).multiply(coefficient));
	}


	@Override
	public BigDecimal result() {
		// A positive charge means electrons are missing, so charge times the electron mass is
		// subtracted; a negative charge adds it.
		BigDecimal massWithChargeCorrection = mass.subtract(charge.multiply(ELECTRON_MASS));
		// With no input the scale falls back to 0. For example, masses with scales 5 and 3 give a
		// result rounded HALF_UP to 3 decimals.
		int scale = this.scale < Integer.MAX_VALUE ? this.scale : 0;
		return massWithChargeCorrection.setScale(scale, RoundingMode.HALF_UP);
	}


}
