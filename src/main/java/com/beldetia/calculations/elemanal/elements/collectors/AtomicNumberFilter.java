/*
 * Collects into a multiset every element reported with the configured atomic number, summing their
 * multipliers. Isotopes reach acceptElement through the inherited default, so matching isotopes
 * are kept as well.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;

import java.math.BigDecimal;

public class AtomicNumberFilter implements ChemicalElementCollector<RealMultiset<ChemicalElement>> {


	private final int atomicNumber;
	/**
	 * Accumulates across all calls, and result() builds from whatever has been added so far.
	 */
	private final ImmutableRealMultiset.Builder<ChemicalElement> builder = ImmutableRealMultiset.builder();


	public AtomicNumberFilter(int atomicNumber) {
		this.atomicNumber = atomicNumber;
	}


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal multiplier) {
		if (element.atomicNumber() == atomicNumber) {
			builder.add(element, multiplier);
		}
	}


	@Override
	public RealMultiset<ChemicalElement> result() {
		return builder.build();
	}


}
