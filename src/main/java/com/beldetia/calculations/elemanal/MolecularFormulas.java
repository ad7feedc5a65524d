package com.beldetia.calculations.elemanal;

import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Set;

/**
 * Utility class primarily for parsing formulas representing chemical compositions. The classes are
 * immutable and cannot be instantiated. The supported features are:
 * <ul>
 * <li>Conformance to the {@link com.beldetia.calculations.elemanal.formula.MolecularFormula} definition.</li>
 * <li>Parentheses support. Parentheses are supported either with or without a following number.</li>
 * <li>Charge support. The charge is supported both with the [] and () bracket types, when it
 * is inside specifically round or square brackets. It is possible to store the charge as a plus
 * or a minus sign characters, followed by an integer number potentially enclosed into
 * brackets, or just as repeated plus or minus signs. All bracket types are supported to enclose
 * the structure. It is also possible to use the charge sign as a stand-alone character without
 * brackets, however, brackets are not allowed in this case.</li>
 * <li>The bracket-matching rule is the following: <br>
 * &nbsp; if the formula contains any type of brackets at all, then all of the brackets must be
 * matching, while curly brackets {} cannot be used, they are used as formula separators, and
 * parentheses must be no less than the square brackets. The maximum length of the bracket levels
 * are 3 for both square brackets and parentheses separately. <br>
 * &nbsp; if the formula does not contain any brackets, then there is no restriction on the number
 * of the levels, each level exists because of the number following them, which is why parentheses may
 * exist without or even with nonmatching square brackets.</li>
 * <li>The following formulas are examples for the proper syntax: <br>
 * {@code (H2O)2 C[13]O2}; {@code (Brand 2)[+]}; {@code (Ca)2+} </li>
 * </ul>
 *
 * @deprecated use {@link com.beldetia.calculations.elemanal.factory.MolecularFormulas} instead.
 */
@PublicApi
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public class MolecularFormulas {

    /**
     * Static holder only; the methods all delegate to the factory class of the same name.
     */
    private MolecularFormulas() {

    }

    /**
     * Create the monoisotopic MolecularFormula from multiple string representations. The supported
     * formats are the following:
     * <ul>
     * <li>Elemental symbols with and without isotope numbers</li>
     * <li>The [13CH3](CH2)2[CH3] format as an isotope</li>
     * <li>Parentheses support (curly brackets are not supported)</li>
     * <li>User defined aliases as elements</li>
     * <li>Integers outside brackets as multipliers, or after brackets enclosing
     * elements or groups</li>
     * <li>Charge support: both bracket and CXN format</li>
     * </ul>
     *<pre><code>
     * MolecularFormula formula = MolecularFormulas.fromFormula("H2O");
     * </code></pre>
     * @param formula string formula to parse
     * @return the resulting Molecular formula after the parsing
     *
     * @deprecated use {@link com.beldetia.calculations.elemanal.factory.MolecularFormulas#fromFormula} instead
     */
    public static MolecularFormula fromFormula(String formula) {
        // Delegates unchanged, so parsing rules and exceptions are those of the factory version.
        return com.beldetia.calculations.elemanal.factory.MolecularFormulas
                .fromFormula(formula);
    }

    /**
     * Create a molecular formula from a molecule considering the atoms that
     * are in the set.
     *
     * @param molecule   Makes the molecular formula from this molecule.
     * @param filteredAtoms Set containing the indexes of the atoms that are ignored.
     * @param ignorePseudoLabels if true, ignore the labels of pseudo atoms
     * @return molecular formula
     * @deprecated use {@link com.beldetia.calculations.elemanal.factory.MolecularFormulas#fromMolecule(Molecule, Set, boolean)} instead
     */
    public static MolecularFormula fromMolecule(Molecule molecule, Set<Integer> filteredAtoms,
            boolean ignorePseudoLabels) {
        // The atom indexes in filteredAtoms are passed through as given, with no validation here.
        return com.beldetia.calculations.elemanal.factory.MolecularFormulas
                .fromMolecule(molecule, filteredAtoms, ignorePseudoLabels);
    }

    /**
     * Create a molecular formula from a molecule.
     *
     * @param molecule Makes the molecular formula from this molecule.
     * @param ignorePseudoLabels if true, ignore the labels of pseudo atoms
     * @return molecular formula
     * @deprecated use {@link com.beldetia.calculations.elemanal.factory.MolecularFormulas#fromMolecule(Molecule, boolean)} instead
     */
    public static MolecularFormula fromMolecule(Molecule molecule, boolean ignorePseudoLabels) {
        return com.beldetia.calculations.elemanal.factory.MolecularFormulas
                .fromMolecule(molecule, ignorePseudoLabels);
    }

    /**
     * Create a molecular formula from a molecule.
     *
     * @param molecule Makes the molecular formula from this molecule.
     * @return molecular formula
     * @deprecated use {@link com.beldetia.calculations.elemanal.factory.MolecularFormulas#fromMolecule(Molecule)} instead
     */
    public static MolecularFormula fromMolecule(Molecule molecule) {
        return com.beldetia.calculations.elemanal.factory.MolecularFormulas
                .fromMolecule(molecule);
    }

    /**
     * Create an <code>ElementalAnalysis</code> for the provided formula. The supported
     * formats are the following:
     * <ul>
     * <li>Elemental symbols with and without isotope numbers</li>
     * <li>The [13CH3](CH2)2[CH3] format as an isotope</li>
     * <li>Parentheses support (curly brackets are not supported)</li>
     * <li>User defined aliases as elements</li>
     * <li>Integers outside brackets as multipliers, or after brackets enclosing
     * elements or groups</li>
     * <li>Charge support: both bracket and CXN format</li>
     * </ul>
     *
     * @param formula The formula to be analyzed.
     * @return ElementalAnalysis result for the provided formula
     * @deprecated use {@link com.beldetia.calculations.elemanal.factory.MolecularFormulas#createAnalysis(String)} instead
     */
    public static ElementalAnalysis createAnalysis(String formula) {
        // Kept only for compatibility; new callers should use the factory method directly.
        return com.beldetia.calculations.elemanal.factory.MolecularFormulas
                .createAnalysis(formula);
    }
}
