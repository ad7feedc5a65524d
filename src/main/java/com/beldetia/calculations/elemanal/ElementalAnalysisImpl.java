/*
 * Answers elemental-analysis queries for one molecule held as a multiset of atoms with BigDecimal
 * multiplicities, plus a structured formula. Each numeric or map query builds a new collector,
 * streams every (atom, multiplicity) entry into it through collect, and returns the collector's
 * result. Formula strings come from the MolecularFormula after its nested groups are collapsed.
 * The three fields are set once in the constructor and never reassigned.
 */
package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.elements.collectors.AtomicNumberFilter;
import com.beldetia.calculations.elemanal.elements.collectors.ChargeCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.ElementalAnalysisAtomCollector;
import com.beldetia.calculations.elemanal.elements.collectors.ExactMassCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.IsotopeDistributionCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.IsotopeFilter;
import com.beldetia.calculations.elemanal.elements.collectors.MassCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.MassCompositionCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.NominalMassCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.RadicalCalculator;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ElementalAnalysisImpl implements ElementalAnalysis {

    private final PeriodicTable periodicTable;
    private final RealMultiset<ElementalAnalysisAtom> atoms;
    private final MolecularFormula formula;

    public ElementalAnalysisImpl(PeriodicTable periodicTable, RealMultiset<ElementalAnalysisAtom> atoms, MolecularFormula formula) {
        this.periodicTable = periodicTable;
        this.atoms = atoms;
        this.formula = formula;
    }

    /**
     * Feeds each distinct atom once, with its multiplicity, in the iteration order of the
     * multiset's entries, and reads the result only after the last entry; each query method in
     * this class passes a collector it has just created.
     */
    public <T> T collect(ElementalAnalysisAtomCollector<T> collector) {
        for (RealMultiset.Entry<ElementalAnalysisAtom> entry : atoms.entries()) collector.accept(entry.element(), entry.multiplicity());
        return collector.result();
    }

    @Override
    public BigDecimal atomCount() {
        // Uses the multiset's own size; for ImmutableRealMultiset that is the sum of
        // multiplicities, so entries of 2 x C and 0.5 x O give 2.5 rather than a count of distinct
        // atoms.
        return atoms.size();
    }

    @Override
    public BigDecimal atomCount(int z) {
        // The filter collector's result is itself asked for its size, so the count is the summed
        // multiplicity of the atoms the filter keeps for atomic number z.
        return collect(new AtomicNumberFilter(z)).size();
    }

    @Override
    public BigDecimal atomCount(int z, int m) {
        return collect(new IsotopeFilter(z, m)).size();
    }

    @Override
    public String formula() {
        // Passing an empty rule set applies no generation rule, so this gives the same string as
        // formula(Set) called with no rules.
        return formula.collapseNestedGroups().toString(EnumSet.noneOf(FormulaGenerationRule.class));
    }

    @Override
    public String formula(Set<FormulaGenerationRule> rules) {
        return formula.collapseNestedGroups().toString(rules);
    }

    @Override
    public BigDecimal mass() {
        return collect(new MassCalculator());
    }

    @Override
    public BigDecimal exactMass() {
        return collect(new ExactMassCalculator(periodicTable));
    }

    @Override
    public BigDecimal nominalMass() {
        return collect(new NominalMassCalculator(periodicTable));
    }

    @Override
    public BigDecimal formalCharge() {
        return collect(new ChargeCalculator());
    }

    @Override
    public BigDecimal sumOfRadicals() {
        return collect(new RadicalCalculator());
    }

    @Override
    public Map<BigDecimal, BigDecimal> isotopeDistribution() {
        // The periodic table is handed to the collectors that need isotope data; the mass, charge
        // and radical collectors here are built without it.
        return collect(new IsotopeDistributionCalculator(periodicTable));
    }

    @Override
    public Map<FormulaAtom, BigDecimal> composition() {
        return collect(new MassCompositionCalculator(true));
    }
}
