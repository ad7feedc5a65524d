package com.beldetia.calculations.elemanal.factory;

import beldetia.enumeration.MarkushEnumeratorFactory;
import beldetia.enumeration.MolEnumerator;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.util.ValenceFilter;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.ElementalAnalysisImpl;
import com.beldetia.calculations.elemanal.FormulaConverters;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;
import com.beldetia.calculations.topology.Utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

@HasSpecialLicenseRule
public class ElementalAnalysisFactory {
    private ElementalAnalysisFactory() {
    }

    /**
     * Create an <code>ElementalAnalysis</code> for the provided molecule.
     *
     * @param molecule The molecule to be analyzed.
     * @param filteredAtoms Set containing the indexes of the atoms that are ignored.
     * @param ignorePseudoLabels if true, pseudo atoms are ignored; otherwise their alias is parsed as a formula
     * @return ElementalAnalysis result for the provided molecule
     */
    public static ElementalAnalysis createAnalysis(Molecule molecule, Set<Integer> filteredAtoms, boolean ignorePseudoLabels) {
        Objects.requireNonNull(molecule);
        Molecule input;
        if (Utils.containsPositionVariationBond(molecule)) {
            // A position-variation bond is resolved by taking only the first valence-valid
            // enumerated structure, from an enumerator built with the argument 2048.
            MarkushEnumeratorFactory mef = new MarkushEnumeratorFactory(2048);
            mef.setFilter(new ValenceFilter());
            MolEnumerator me = mef.createEnumerator(molecule);
            // If no valid enumeration exists, input may be null and the calls below fail.
            input = me.nextElement();
        }
        else {
            input = molecule;
            // Without enumeration the caller's molecule itself is valence-checked and later
            // ungrouped, so it is modified in place.
            input.valenceCheck();
        }

        //ungroup all Sgroups except SRU and MULTIPLE, as the EA factory supports these two groups
        input.ungroupSgroups(EnumSet.complementOf(EnumSet.of(SgroupType.SRU, SgroupType.MULTIPLE)));
        return new ElementalAnalysisImpl(new CachedPeriodicTable(), fromMolecule(input, filteredAtoms, ignorePseudoLabels),
                MolecularFormulas.fromMolecule(input, filteredAtoms, ignorePseudoLabels));
    }

    /**
     * Create an <code>ElementalAnalysis</code> for the provided molecule.
     *
     * @param molecule The molecule to be analyzed.
     * @param ignorePseudoLabels if true, pseudo atoms are ignored; otherwise their alias is parsed as a formula
     * @return ElementalAnalysis result for the provided molecule
     */
    public static ElementalAnalysis createAnalysis(Molecule molecule, boolean ignorePseudoLabels) {
        return createAnalysis(molecule, Collections.emptySet(), ignorePseudoLabels);
    }

    /**
     * Create an <code>ElementalAnalysis</code> for the provided molecule.
     *
     * @param molecule The molecule to be analyzed.
     * @return ElementalAnalysis result for the provided molecule
     */
    public static ElementalAnalysis createAnalysis(Molecule molecule) {
        return createAnalysis(molecule, Collections.emptySet(), false);
    }

    /**
     * Create an <code>ElementalAnalysis</code> for the provided formula.
     *
     * The supported  formulas are the followings:
     * <ul>
     *     <li>Elemental symbols with and without isotope numbers</li>
     *     <li> The [13CH3](CH2)2[CH3] format as an isotope</li>
     *     <li>Parentheses support (curly brackets are not supported)</li>
     *     <li> User defined aliases as elements</li>
     *     <li> Integers outside brackets as multipliers, or after brackets enclosing elements or groups</li>
     *     <li> Charge support: both bracket and CXN format</li>
     * </ul>
     *
     * @param formula The formula to be analyzed.
     * @return ElementalAnalysis result for the provided formula
     */
    public static ElementalAnalysis createAnalysis(String formula) {
        PeriodicTable periodicTable = new CachedPeriodicTable();
        MolecularFormula molecularFormula = MolecularFormulaParser.parse(formula);
        return new ElementalAnalysisImpl(periodicTable,
                molecularFormula.toMultiset().transform(FormulaConverters.formulaAtomToAtom(periodicTable)),
                molecularFormula);
    }


    private static RealMultiset<ElementalAnalysisAtom> fromMolecule(Molecule molecule,
                                                                    Set<Integer> filteredAtoms,
                                                                    boolean ignorePseudoLabels) {

        MoleculeWrapper moleculeWrapper = new MoleculeWrapper(molecule, filteredAtoms);

        //calculate the number of elements out of the sgroups
        ImmutableRealMultiset.Builder<ElementalAnalysisAtom> builder = ImmutableRealMultiset.builder();
        // Atoms outside every Sgroup are counted once here; atoms inside Sgroups are counted by
        // the recursion below, so none is counted twice.
        moleculeWrapper.filteredAtoms()
                .stream()
                .filter(atom -> moleculeWrapper.findSgroupOf(atom).isEmpty())
                .forEach(atom -> builder.addAll(fromMolAtom(atom, moleculeWrapper, ignorePseudoLabels)));

        //calculate the number of elements inside the sgroups
        Arrays.stream(molecule.getRootSgroups()).forEach(sgroup ->
                addSgroupAtomsToBuilder(moleculeWrapper, sgroup, BigDecimal.ONE, builder, ignorePseudoLabels));
        return builder.build();
    }

    private static void addSgroupAtomsToBuilder(MoleculeWrapper wrapper,
                                                Sgroup sgroup,
                                                BigDecimal multiplier,
                                                ImmutableRealMultiset.Builder<ElementalAnalysisAtom> builder,
                                                boolean ignorePseudoLabels) {
        // Multipliers compound through nesting, e.g. a group of 3 inside a group of 2 counts its
        // atoms 6 times.
        BigDecimal groupMultiplier = BigDecimal.valueOf(MoleculeWrapper.sgroupMultiplierAsInt(sgroup)).
                multiply(multiplier, MathContext.DECIMAL64);
        wrapper.sgroupAtoms(sgroup).stream()
                .map(a -> fromMolAtom(a, wrapper, ignorePseudoLabels))
                .forEach(elements -> builder.addAll(elements, groupMultiplier));
        for (int i = 0; i < sgroup.getChildSgroupCount(); ++i) {
            addSgroupAtomsToBuilder(wrapper, sgroup.getChildSgroup(i), groupMultiplier, builder, ignorePseudoLabels);
        }
    }

    private static RealMultiset<ElementalAnalysisAtom> fromMolAtom(MolAtom atom,
                                                                   MoleculeWrapper moleculeWrapper,
                                                                   boolean ignorePseudoLabels) {
        PeriodicTable periodicTable = new CachedPeriodicTable();
        // With ignorePseudoLabels a pseudo atom contributes nothing; otherwise its alias is parsed
        // as a formula, and an unparsable alias also contributes nothing.
        if (ignorePseudoLabels && atom.isPseudo()) return ImmutableRealMultiset.empty();
        if (!ignorePseudoLabels && atom.isPseudo()) {
            try {
                return MolecularFormulaParser.parse(atom.getAliasstr())
                        .toMultiset().transform(FormulaConverters.formulaAtomToAtom(periodicTable));
            } catch (InvalidFormulaException ife) {
                return ImmutableRealMultiset.empty();
            }
        }
        ImmutableRealMultiset.Builder<ElementalAnalysisAtom> builder = ImmutableRealMultiset.builder();
        // A mass number of 0 means natural abundance and gives the element; any other value gives
        // that specific isotope.
        ChemicalElement element = atom.getMassno() == 0 ?
                periodicTable.getElement(atom.getAtno(), atom.getCharge()) :
                periodicTable.getIsotope(atom.getAtno(), atom.getMassno(), atom.getCharge());
        // The bond electron counts to atoms that are not filtered are added to the atom's radical
        // count, so the result depends on which neighbours are filtered.
        int radicalFromBondsToUnfilteredAtoms = atom.bonds().stream()
                .filter(b -> !moleculeWrapper.isFilteredAtom(b.getOtherAtom(atom)))
                .map(MolBond::getBondType)
                .mapToInt(BondType::getBasicElectronCount)
                .sum();
        builder.add(new ElementalAnalysisAtom(element, atom.getRadicalCount() + radicalFromBondsToUnfilteredAtoms));
        // Implicit hydrogens are added as neutral H counted by the implicit H count, independent
        // of the heavy atom's charge.
        if (atom.getImplicitHcount() > 0) {
            //implicit hydrogens are always neutral
            builder.add(
                    new ElementalAnalysisAtom(periodicTable.getElement(1, 0)),
                    BigDecimal.valueOf(atom.getImplicitHcount())
            );
        }
        return builder.build();
    }

}
