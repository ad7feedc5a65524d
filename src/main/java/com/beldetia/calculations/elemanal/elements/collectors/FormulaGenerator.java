/*
 * Turns the reported elements and isotopes into a formula string. Each one becomes a formula atom
 * built from its symbol, optional mass number and charge, and coefficients are added to a multiset
 * builder. result() wraps the multiset in a group, a fragment and a molecular formula, which is
 * rendered under the chosen rules.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

public class FormulaGenerator implements ChemicalElementCollector<String> {


	private final Set<FormulaGenerationRule> settings;
	private final ImmutableRealMultiset.Builder<FormulaAtom> elements = ImmutableRealMultiset.builder();


	public FormulaGenerator(Set<FormulaGenerationRule> settings) {
		this.settings = settings;
	}


	/**
	 * Without arguments, the formula is rendered with an empty rule set.
	 */
	public FormulaGenerator() {
		this(EnumSet.noneOf(FormulaGenerationRule.class));
	}


	@Override
	public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
		// An empty mass number marks a plain element, while isotopes carry theirs.
		add(element, Optional.empty(), coefficient);
	}


	@Override
	public void acceptIsotope(Isotope isotope, BigDecimal coefficient) {
		add(isotope, Optional.of(isotope.massNumber()), coefficient);
	}


	private void add(ChemicalElement element, Optional<Integer> massNumber, BigDecimal coefficient) {
		// Only the symbol, mass number and charge are taken from the element; its mass and atomic
		// number play no part in the formula.
		elements.add(FormulaAtom.from(element.chemicalSymbol(), massNumber, element.charge()), coefficient);
	}


	@Override
	public String result() {
		// Called after all atoms have been accepted; the settings decide how the formula text is
		// written.
		return new MolecularFormula(new FormulaFragment(new FormulaAtomGroup(elements.build()))).toString(settings);
	}


}
