/*
 * Computes each atom kind's share of the total mass as a percentage. Masses times coefficients are
 * summed per formula atom in a sorted map, and the same amounts are summed into the molecular
 * mass. result() divides the first by the second.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomComparator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class MassCompositionCalculator implements ChemicalElementCollector<Map<FormulaAtom, BigDecimal>> {


	private static final BigDecimal HUNDRED = new BigDecimal("100");

	/**
	 * When true, the key's charge is set to 0, so an ion and the neutral atom of the same symbol
	 * get identically built keys and share one entry.
	 */
	private final boolean ignoreCharges;
	/**
	 * Entries are ordered and merged by the FormulaAtomComparator, not by equals.
	 */
	private final Map<FormulaAtom, BigDecimal> elementMasses = new TreeMap<>(FormulaAtomComparator.comparator(true));
	private BigDecimal molecularMass = BigDecimal.ZERO;


	public MassCompositionCalculator(boolean ignoreCharges) {
		this.ignoreCharges = ignoreCharges;
	}


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
		addToMap(FormulaAtom.from(element.chemicalSymbol(), ignoreCharges ? 0 : element.charge()), element.mass().multiply(coefficient));
		molecularMass = molecularMass.add(element.mass().multiply(coefficient));
	}


	@Override
	public void acceptIsotope(Isotope isotope, BigDecimal coefficient) {
		// Isotope keys also carry the mass number, and the isotope's own mass is used.
		addToMap(FormulaAtom.from(isotope.chemicalSymbol(), isotope.massNumber(), ignoreCharges ? 0 : isotope.charge()), isotope.mass().multiply(coefficient));
		molecularMass = molecularMass.add(isotope.mass().multiply(coefficient));
	}


	@Override
	public Map<FormulaAtom, BigDecimal> result() {
		// LinkedHashMap keeps the comparator order of elementMasses in the returned map.
		Map<FormulaAtom, BigDecimal> result = new LinkedHashMap<>();
		for (Map.Entry<FormulaAtom, BigDecimal> entry : elementMasses.entrySet()) {
			// Example: C at 24.022 and H at 4.032 give a total of 28.054, so C comes to about
			// 85.63 and H to about 14.37, each at DECIMAL32 precision.
			BigDecimal c = entry.getValue().divide(molecularMass, MathContext.DECIMAL32).multiply(HUNDRED, MathContext.DECIMAL32);
			result.put(entry.getKey(), c);
		}

		// With nothing accepted the map is empty, and no division by the zero total takes place.
		return Collections.unmodifiableMap(result);
	}


	private void addToMap(FormulaAtom element, BigDecimal mass) {
		if (elementMasses.containsKey(element)) {
			BigDecimal newMass = elementMasses.get(element).add(mass);
			elementMasses.put(element, newMass);
		} else {
			elementMasses.put(element, mass);
		}
	}


}
