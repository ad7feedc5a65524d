/*
 * Builds a nominal-mass isotope pattern by convolution. The distribution starts as mass 0 with
 * probability 1; each plain atom spreads every peak over the element's isotopes, and each explicit
 * isotope shifts every peak by its mass number. Net charge is tracked alongside. result() divides
 * masses by the absolute charge, scales intensities so the largest is 1 and drops tiny peaks.
 * Masses are integer sums of mass numbers, not exact masses.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Calculates the isotopic distribution of a molecule based on the sum formula.
 * The result is normalized to the highest peak as 1.
 */
public class IsotopeDistributionCalculator implements ChemicalElementCollector<Map<BigDecimal, BigDecimal>> {


	private static final System.Logger LOG = System.getLogger(IsotopeDistributionCalculator.class.getName());
	private static final System.Logger.Level LOG_LEVEL = System.Logger.Level.TRACE;

	private final PeriodicTable periodicTable;
	/**
	 * Sum of the charges of all atoms, added one atom at a time; used only to turn masses into
	 * mass-to-charge values.
	 */
	private BigDecimal charge = BigDecimal.ZERO;
	/**
	 * Keys are summed mass numbers and values the probability of that mass, kept sorted by mass.
	 */
	private SortedMap<BigDecimal, BigDecimal> massDistributions = new ConcurrentSkipListMap<>();


	public IsotopeDistributionCalculator(PeriodicTable periodicTable) {
		// Seeding with a single peak at zero makes the first atom's isotopes become the first
		// peaks.
		massDistributions.put(BigDecimal.ZERO, BigDecimal.ONE);
		this.periodicTable = periodicTable;
	}


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
		if (LOG.isLoggable(LOG_LEVEL)) {
			LOG.log(LOG_LEVEL, "Add element: " + coefficient + " x " + element.chemicalSymbol());
		}
		// Atoms are added one by one, so the coefficient must be a whole number that fits in an
		// int, or intValueExact throws ArithmeticException. A coefficient of zero adds nothing.
		for (int i = 0; i < coefficient.intValueExact(); i++) {
			charge = charge.add(BigDecimal.valueOf(element.charge()));
			Set<Isotope> isotopes = periodicTable.isotopes(element);
			SortedMap<BigDecimal, BigDecimal> newMasses = new ConcurrentSkipListMap<>();
			for (Isotope isotope : isotopes) {
				// Each pass combines every existing peak with every isotope. Example: starting
				// from {0:1}, one atom with isotopes 12 (abundance a) and 13 (abundance b) gives
				// {12:a, 13:b}. A second atom gives {24:a², 25:2ab, 26:b²}, with the two ways of
				// reaching 25 merged below.
				for (Map.Entry<BigDecimal, BigDecimal> mass : massDistributions.entrySet()) {
					BigDecimal newMass = mass.getKey().add(BigDecimal.valueOf(isotope.massNumber()));
					BigDecimal newProbability = mass.getValue().multiply(isotope.abundance());
					if (newMasses.containsKey(newMass)) {
						BigDecimal oldValue = newMasses.get(newMass);
						newMasses.put(newMass, oldValue.add(newProbability));
					} else {
						newMasses.put(newMass, newProbability);
					}
				}
			}
			if (LOG.isLoggable(LOG_LEVEL)) {
				LOG.log(LOG_LEVEL, "New mass distribution: " + newMasses);
			}
			// If the table returns no isotopes, the distribution becomes empty and result() then
			// fails in Collections.max.
			massDistributions = newMasses;
		}
	}


	@Override
	public void acceptIsotope(Isotope isotope, BigDecimal coefficient) {
		if (LOG.isLoggable(LOG_LEVEL)) {
			LOG.log(LOG_LEVEL, "Add isotope: " + coefficient + " x " + isotope.massNumber() + isotope.chemicalSymbol());
		}
		for (int i = 0; i < coefficient.intValueExact(); i++) {
			charge = charge.add(BigDecimal.valueOf(isotope.charge()));
			SortedMap<BigDecimal, BigDecimal> newMasses = new ConcurrentSkipListMap<>();
			for (Map.Entry<BigDecimal, BigDecimal> mass : massDistributions.entrySet()) {
				// A fixed isotope has one mass, so peaks are only shifted and their probabilities
				// stay the same.
				newMasses.put(mass.getKey().add(BigDecimal.valueOf(isotope.massNumber())), mass.getValue());
			}
			if (LOG.isLoggable(LOG_LEVEL)) {
				LOG.log(LOG_LEVEL, "New mass distribution: " + newMasses);
			}
			massDistributions = newMasses;
		}
	}


	@Override
	public SortedMap<BigDecimal, BigDecimal> result() {
		//correct mass with charge
		SortedMap<BigDecimal, BigDecimal> map = !charge.equals(BigDecimal.ZERO) ? correctWithCharge() : massDistributions;
		// The maximum is taken from the stored probabilities, which are the same values the
		// charge-corrected map carries.
		BigDecimal maxValue = Collections.max(massDistributions.values());
		//normalize values to ranges between 0-1 based on max value
		TreeMap<BigDecimal, BigDecimal> result = new TreeMap<>(map);
		// Each intensity becomes its ratio to the largest, rounded to DECIMAL32, so the tallest
		// peak becomes 1.
		result.replaceAll((key, value) -> value.divide(maxValue, MathContext.DECIMAL32));
		if (LOG.isLoggable(LOG_LEVEL)) {
			LOG.log(LOG_LEVEL, "Mass distribution (normalized values): " + result);
		}
		BigDecimal filter = new BigDecimal("1E-8");
		// Peaks at or below 1E-8 after normalisation are removed.
		result.values().removeIf(value -> value.compareTo(filter) <= 0);
		if (LOG.isLoggable(LOG_LEVEL)) {
			LOG.log(LOG_LEVEL, "Mass distribution (filtered <1e-8):    " + result);
		}
		// The stored distribution is not altered, so result() can be called again and builds the
		// same map.
		return Collections.unmodifiableSortedMap(result);
	}


	private SortedMap<BigDecimal, BigDecimal> correctWithCharge() {
		if (LOG.isLoggable(LOG_LEVEL)) {
			LOG.log(LOG_LEVEL, "Total charge of molecules: " + charge);
		}
		SortedMap<BigDecimal, BigDecimal> chargeCorrectedMap = new ConcurrentSkipListMap<>();
		BigDecimal absoluteCharge = charge.abs();
		for (Map.Entry<BigDecimal, BigDecimal> entry : massDistributions.entrySet()) {
			// Masses are divided by the absolute charge at DECIMAL32 precision; for example, mass
			// 26 at charge -2 becomes 13.
			chargeCorrectedMap.put(entry.getKey().divide(absoluteCharge, MathContext.DECIMAL32), entry.getValue());
		}
		if (LOG.isLoggable(LOG_LEVEL)) {
			LOG.log(LOG_LEVEL, "Mass distribution corrected with charge: " + chargeCorrectedMap);
		}
		return chargeCorrectedMap;
	}


}
