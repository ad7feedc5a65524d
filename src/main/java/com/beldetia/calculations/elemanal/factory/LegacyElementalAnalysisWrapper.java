package com.beldetia.calculations.elemanal.factory;

import beldetia.common.util.Pair;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Class to support legacy interfaces by wrapping new ElementalAnalysis and MolecularFormula classes.
 */
public class LegacyElementalAnalysisWrapper {

    private ElementalAnalysis analysis;
    private MolecularFormula formula;

    public enum ChargeMode {
        IGNORE(FormulaGenerationRule.IGNORE_CHARGE),
        FORMAL(FormulaGenerationRule.FORMAL_CHARGE);

        private final FormulaGenerationRule rule;

        ChargeMode(FormulaGenerationRule rule) {
            this.rule = rule;
        }

        FormulaGenerationRule toRule() {
            return rule;
        }
    }

    public void setMolecule(Molecule mol, boolean formulafrompseudo) throws PluginException {
        try {
            // The flag is inverted: formulafrompseudo true means pseudo labels are parsed and not
            // ignored.
            analysis = ElementalAnalysisFactory.createAnalysis(mol, !formulafrompseudo);
            formula = MolecularFormulas.fromMolecule(mol, !formulafrompseudo);
        } catch (IllegalArgumentException iae) {
            // Argument errors from the analysis are rethrown as plugin exceptions.
            throw new PluginException(iae);
        }
    }

    public void setMolecule(String formula) {
        analysis = ElementalAnalysisFactory.createAnalysis(formula);
        this.formula = MolecularFormulas.fromFormula(formula);
    }

    /**
     * Number of atoms in the molecule
     *
     * @return number of atoms
     */
    public int atomCount() {
        // A formula with a non-numeric group multiplier has no definite count, so -1 (or NaN for
        // masses) is returned instead of a value.
        if (formula.containsNonNumericGroupMultiplier()) {
            return -1;
        } else {
            return analysis.atomCount().intValue();
        }
    }

    /**
     * Number of atoms with the given atomic number.
     *
     * @param z Atomic number of the atoms to be counted.
     * @return number of atoms
     */
    public int atomCount(int z) {
        if (formula.containsNonNumericGroupMultiplier()) {
            return -1;
        } else {
            return analysis.atomCount(z).intValue();
        }
    }

    /**
     * Number of atoms with the given atomic and mass number.
     *
     * @param z Atomic number of the atoms to be counted.
     * @param m Mass number of the atoms to be counted.
     * @return number of atoms
     */
    public int atomCount(int z, int m) {
        if (formula.containsNonNumericGroupMultiplier()) {
            return -1;
        } else {
            return analysis.atomCount(z, m).intValue();
        }
    }

    /**
     * Calculates the mass of molecule based on natural isotopes.
     *
     * @return molecular mass.
     */
    public double mass() {
        if (formula.containsNonNumericGroupMultiplier()) {
            return Double.NaN;
        } else {
            return analysis.mass().doubleValue();
        }
    }

    /**
     * Gets the precision of the calculated weight.
     *
     * @return calculated precision.
     */
    public int massPrecision() {
        if (formula.containsNonNumericGroupMultiplier()) {
            return -1;
        } else {
            // The precision reported is the BigDecimal scale of the computed mass.
            return analysis.mass().scale();
        }
    }

    /**
     * Calculates the exact mass (monoisotopic - mass with most probable isotope) of the molecule.
     *
     * @return calculated exact mass of molecule.
     */
    public double exactMass() {
        if (formula.containsNonNumericGroupMultiplier()) {
            return Double.NaN;
        } else {
            return analysis.exactMass().doubleValue();
        }
    }

    /**
     * Gets the precision of the calculated exact mass.
     *
     * @return calculated precision of exact mass.
     */
    public int exactMassPrecision() {
        if (formula.containsNonNumericGroupMultiplier()) {
            return -1;
        } else {
            return analysis.exactMass().scale();
        }
    }


    /**
     * Calculates the nominal mass of molecule based on isotopes with greatest natural abundance.
     *
     * @return calculated nominal mass of a molecule.
     */
    public int nominalMass() {
        // Unlike the other getters this does not check for a non-numeric multiplier.
        return analysis.nominalMass().intValue();
    }

    /**
     * Gets the molecular formula with one of the following charge modes:
     * Ignore: do not show charges
     * Formal: show charges as [C+].
     *
     * @param chargeMode the charge mode, which can be IGNORE or FORMAL
     * @return The molecular formula as a string.
     */
    public String formula(ChargeMode chargeMode) {
        return formula.collapseNestedGroups()
                .toString(EnumSet.of(chargeMode.toRule(), FormulaGenerationRule.IGNORE_MASS_NUMBERS));
    }

    /**
     *
     * Gets the molecular formula with one of the following charge modes:
     * The integer element counts are written with the minimum number of digits specified by parameter digits
     * Ignore: do not show charges
     * Formal: show charges as [C+].
     *
     * @param chargeMode the charge mode for formula, which can be IGNORE or FORMAL
     * @param digits the minimum number of integer digits
     * @return The molecular formula as a string.
     */
    public String formula(ChargeMode chargeMode, int digits) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumIntegerDigits(digits);
        formatter.setGroupingUsed(false);
        return formula.collapseNestedGroups().toString(
                EnumSet.of(chargeMode.toRule(), FormulaGenerationRule.IGNORE_MASS_NUMBERS),
                b -> b.scale() == 0 ? formatter.format(b.longValue()) : b.toString());
    }

    /**
     * Gets the molecular formula with one of the following charge modes:
     * Ignore: do not show charges
     * Formal: show charges as [C+].
     *
     * @param chargeMode the charge mode for formula, which can be IGNORE or FORMAL
     * @return isotope-aware molecular formula
     */
    public String isotopeFormula(ChargeMode chargeMode) {
        return isotopeFormula(chargeMode, true);
    }

    /**
     * Gets the molecular formula with one of the following charge modes:
     * Ignore: do not show charges
     * Formal: show charges as [C+].
     * In parameter symbol specified the use of symbols D and T for 2H and 3H isotopes.
     *
     * @param chargeMode the charge mode for formula, which can be IGNORE or FORMAL
     * @param symbolD the use of symbols D and T for 2H and 3H isotopes
     * @return isotope-aware molecular formula
     */
    public String isotopeFormula(ChargeMode chargeMode, boolean symbolD) {
        String isotopeFormula = analysis.formula(EnumSet.of(chargeMode.toRule()));
        return symbolD ? replaceHydrogenIsotopesToDT(isotopeFormula) : isotopeFormula;
    }

    /**
     * Gets the molecular formula with one of the following charge modes:
     * The dot disconnected fragments are separated by dots.
     * Ignore: do not show charges
     * Formal: show charges as [C+].
     *
     * @param chargeMode the charge mode for formula, which can be IGNORE or FORMAL
     * @return the molecular formula
     */
    public String dotDisconnectedFormula(ChargeMode chargeMode) {
        return sortFragmentByLength(analysis.formula(EnumSet.of(
                chargeMode.toRule(),
                FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS,
                FormulaGenerationRule.IGNORE_MASS_NUMBERS)));
    }

    /**
     * Gets the molecular formula with one of the following charge modes:
     * Ignore: do not show charges
     * Formal: show charges as [C+].
     *
     * @param chargeMode the charge mode for formula, which can be IGNORE or FORMAL
     * @return the molecular formula with groupered fragments
     */
    public String dotDisconnectedFormulaWithGrouping(ChargeMode chargeMode) {
        return Arrays.stream(dotDisconnectedFormula(chargeMode).split("\\.(?![0-9]*\\))"))
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
                .entrySet().stream()
                .sorted(Comparator.comparing(Map.Entry::getKey, Comparator.comparing(String::length).reversed().thenComparing(Function.identity())))
                .map(e -> e.getValue() > 1 ? e.getValue() + "*" + e.getKey() : e.getKey())
                .collect(Collectors.joining("."));
    }

    /**
     * Gets the generated molecular formula with one of the following charge modes:
     * The dot disconnected fragments are separated by dots.
     * Ignore: do not show charges
     * Formal: show charges as [C+].
     *
     * @param chargeMode the charge mode for formula, which can be IGNORE or FORMAL
     * @return isotope-aware molecular formula
     */
    public String dotDisconnectedIsotopeFormula(ChargeMode chargeMode) {
        return sortFragmentByLength(analysis.formula(EnumSet.of(
                chargeMode.toRule(),
                FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS)));
    }

    /**
     * Gets the generated molecular formula with one of the following charge modes:
     * The dot disconnected fragments are separated by dots.
     * Ignore: don not show charges
     * Formal: show charges as [C+].
     * In paramater symbol SpecialD specified the use of symbols D and T for 2H and 3H isotopes.
     *
     * @param chargeMode the charge mode for formula, which can be IGNORE or FORMAL
     * @param symbolD the using the symbols D and T for 2H and 3H isotopes
     * @return the isotope-aware molecular formula
     */
    public String dotDisconnectedIsotopeFormula(ChargeMode chargeMode, boolean symbolD) {
        // Note that the D/T replacement runs on fragments that are already sorted, and the result
        // is sorted again by length.
        return sortFragmentByLength(symbolD ? replaceHydrogenIsotopesToDT(dotDisconnectedIsotopeFormula(chargeMode)) : dotDisconnectedIsotopeFormula(chargeMode));
    }

    /**
     * Calculates the Composition of molecule based on natural isotope's abundance.
     * In addition, show masses and the % of present isotopes, with the precision given by precision,
     * in the following format: [ isotope ( %abundance) ]+.
     *
     * @param precision show only that much decimals from real % values
     * @return Composition of molecule
     */
    public String composition(int precision) {
        return compositionMapToString(analysis.composition(), precision);
    }

    /**
     *
     * Calculates the Composition of molecule for each semi-stable isotopes.
     *
     * @param precision show only that much decimals from real % values
     * @return Array of Composition of molecule for each semi-stable isotopes
     */
    public String isotopeComposition(int precision) {
        // The result is the same as composition, since both read the same composition map.
        return compositionMapToString(analysis.composition(), precision);
    }

    /**
     * Gets the Composition of molecule for each semi-stable isotopes with parameter symbolD,
     * which specified the use of symbols D and T for 2H and 3H isotopes.
     *
     * @param precision show only that much decimals from real % values
     * @param symbolD the use of symbols D and T for 2H and 3H isotopes
     * @return Array of Composition of molecule for each semi-stable isotopes
     */
    public String isotopeComposition(int precision, boolean symbolD) {
        // symbolD has no effect on the output here.
        return compositionMapToString(analysis.composition(), precision);
    }

    /**
     * Calculates the polyisotopic distribution of the natural isotopes.
     *
     * @param exactMass Compute exact mass list of (true), or mass list of integers (false)
     * @return Calculation of the polyisotopic distribution
     */
    public List<Pair<BigDecimal, BigDecimal>> calcIsotopeDistribution(boolean exactMass) {
        Map<BigDecimal, BigDecimal> isotopeDistr = analysis.isotopeDistribution();
        List<Pair<BigDecimal, BigDecimal>> list = new ArrayList<>();
        for(Map.Entry<BigDecimal, BigDecimal> entry : isotopeDistr.entrySet()) {
            list.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    private static String compositionMapToString(Map<FormulaAtom, BigDecimal> composition, int scale) {

        return composition.entrySet().stream()
            .map(input -> input.getKey().toString() + " (" + input.getValue().setScale(scale, RoundingMode.HALF_UP) + "%)")
            .collect(Collectors.joining(", "));

    }

    private static String replaceHydrogenIsotopesToDT(String formula) {
        return formula
                .replaceAll("\\[2H\\]|(?<=\\[)2H(?=[+-])", "D")
                .replaceAll("\\[3H\\]|(?<=\\[)3H(?=[+-])", "T");
    }

    private static String sortFragmentByLength(String formula) {
        // The sort is stable, so fragments of equal length keep their original order.
        return Arrays.stream(formula.split("\\.(?![0-9]*\\))")).sorted(Comparator.comparing(String::length).reversed()).collect(Collectors.joining("."));
    }

}
