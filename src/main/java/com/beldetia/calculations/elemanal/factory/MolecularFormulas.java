package com.beldetia.calculations.elemanal.factory;

import beldetia.enumeration.MarkushEnumeratorFactory;
import beldetia.enumeration.MolEnumerator;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.util.ValenceFilter;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;
import com.beldetia.calculations.topology.Utils;
import com.beldetia.common.annotations.PublicApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Utility functions to create molecular formula objects.
 */
@PublicApi
@HasSpecialLicenseRule
public class MolecularFormulas {
    
    private MolecularFormulas() {
    }
    
    
    /**
     * Creates a molecular formula from Markush, Query or Generic formulas by parsing the input string.
     * Otherwise, the possibly ambiguous input string will be interpreted as a chemical formula.
     * @param formula any Markush, Query or Generic formula
     * @return the Molecular Formula object representing the parsed formula
     * @throws InvalidFormulaException if the given string is not a valid formula
     */
    public static MolecularFormula fromFormula(String formula) {
        return MolecularFormulaParser.parse(formula);
    }
    
    
    /**
     * Builds one fragment per connected component, each with coefficient one. Atoms whose indexes
     * are not in filteredAtoms are left out; an empty set keeps every atom. Without position
     * variation bonds, the given molecule itself is mutated by the valence check and by
     * ungrouping.
     */
    public static MolecularFormula fromMolecule(Molecule molecule, Set<Integer> filteredAtoms, boolean ignorePseudoLabels) {
        Objects.requireNonNull(molecule);
        Molecule input;
        if(Utils.containsPositionVariationBond(molecule)) {
            // With position variation bonds only the first enumerated structure that passes the
            // valence filter is used. Any other attachment point is ignored.
            MarkushEnumeratorFactory mef = new MarkushEnumeratorFactory(2048);
            mef.setFilter(new ValenceFilter());
            MolEnumerator me = mef.createEnumerator(molecule);
            // take the first enumerated structure that passes the valence filter
            input = me.nextElement();
        } else {
            input = molecule;
            //hydrogen calculation
            input.valenceCheck();
        }
        
        // ungroup every sgroup except SRU and MULTIPLE ones
        input.ungroupSgroups(EnumSet.complementOf(EnumSet.of(SgroupType.SRU, SgroupType.MULTIPLE)));
        
        // findFrags runs on a clone, so the fragments do not take atoms out of input.
        Molecule copy = input.clone();
        Set<MolAtom> keptAtoms = Collections.newSetFromMap(new IdentityHashMap<>());
        filteredAtoms.stream()
            .filter(i -> i >= 0 && i < copy.getAtomCount())
            .forEach(i -> keptAtoms.add(copy.getAtom(i)));
        return new MolecularFormula(Arrays
            .stream(copy.findFrags(Molecule.class, 2))
            // a fragment with none of the filtered atoms is left out of the formula
            .filter(mol -> filteredAtoms.isEmpty() || !fragmentIndexes(mol, keptAtoms).isEmpty())
            .map(mol -> new FormulaFragment(
                BigDecimal.ONE,
                Arrays.asList(toFormulaAtomGroups(mol,
                    filteredAtoms.isEmpty() ? filteredAtoms : fragmentIndexes(mol, keptAtoms),
                    ignorePseudoLabels)))
            ).collect(Collectors.toList())
        );
    }
    
    
    /**
     * Creates a formula from a molecule.
     * Supports latest Markush/Query features.
     * Any generalized structural information in the original molecule is ignored.
     * Pseudo atoms are replaced with the elements listed in their alias, if not ignored.
     * Hydrogen count is inferred from structure and valence.
     * @param molecule a Markush/Query structure
     * @param ignorePseudoLabels ignore pseudo atoms (i.e. treat them as dummy atoms)
     * @return a molecular formula representing the structure of the input molecule
     * @see Molecule#valenceCheck()
     */
    public static MolecularFormula fromMolecule(Molecule molecule, boolean ignorePseudoLabels) {
        return fromMolecule(molecule, Collections.emptySet(), ignorePseudoLabels);
    }
    
    
    /**
     * Creates a formula from a molecule.
     * Supports latest Markush/Query features.
     * Any generalized structural information in the original molecule is ignored.
     * Pseudo atoms are replaced with the elements listed in their alias, if not ignored.
     * Hydrogen count is inferred from structure and valence.
     * @param molecule a Markush/Query structure
     * @return a molecular formula representing the structure of the input molecule
     * @see Molecule#valenceCheck()
     */
    public static MolecularFormula fromMolecule(Molecule molecule) {
        return fromMolecule(molecule, Collections.emptySet(), false);
    }
    
    
    /**
     * Creates an elemental analysis object for a chemical formula.
     * @param formula a chemical formula string (e.g. H2O)
     * @return an elemental analysis
     */
    public static ElementalAnalysis createAnalysis(String formula) {
        return ElementalAnalysisFactory.createAnalysis(formula);
    }
    
    
    private static Set<Integer> fragmentIndexes(Molecule fragment, Set<MolAtom> keptAtoms) {
        Set<Integer> indexes = new HashSet<>();
        for(int i = 0; i < fragment.getAtomCount(); i++) {
            if(keptAtoms.contains(fragment.getAtom(i))) {
                indexes.add(i);
            }
        }
        return indexes;
    }
    
    
    /**
     * Atoms that belong to an sgroup are counted only through their sgroup group, so none is
     * counted twice. Star atoms never add to the formula.
     */
    private static FormulaAtomGroup toFormulaAtomGroups(Molecule molecule, Set<Integer> filteredAtoms, boolean ignorePseudoLabels) {
        MoleculeWrapper moleculeWrapper = new MoleculeWrapper(molecule, filteredAtoms);
        
        ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
        moleculeWrapper.filteredAtoms().stream()
            .filter(atom -> moleculeWrapper.findSgroupOf(atom).isEmpty())
            .filter(atom -> !atom.getSymbol().equals("*"))
            .forEach(atom -> atoms.addAll(toFormulaAtoms(atom, ignorePseudoLabels)));
        
        // Root sgroups are read from this fragment's molecule. Sgroup atoms are not checked
        // against filteredAtoms.
        List<FormulaAtomGroup> nestedGroups = Arrays.stream(molecule.getRootSgroups())
            .map(sgroup -> sgroupToAtomGroup(moleculeWrapper, sgroup, ignorePseudoLabels))
            .collect(Collectors.toList());
        
        return new FormulaAtomGroup(atoms.build(), nestedGroups);
    }
    
    
    /**
     * Recurses into child sgroups, so nesting in the formula follows the sgroup tree. The group
     * multiplier is the string from sgroupMultiplier.
     */
    private static FormulaAtomGroup sgroupToAtomGroup(MoleculeWrapper wrapper, Sgroup sgroup, boolean ignorePseudoLabels) {
        ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
        wrapper.sgroupAtoms(sgroup).stream()
            .filter(atom -> !atom.getSymbol().equals("*"))
            .map(a -> toFormulaAtoms(a, ignorePseudoLabels))
            .forEach(c -> atoms.addAll(c));
        
        List<FormulaAtomGroup> nestedGroups = new ArrayList<>();
        for(int i = 0; i < sgroup.getChildSgroupCount(); i++) {
            nestedGroups.add(sgroupToAtomGroup(wrapper, sgroup.getChildSgroup(i), ignorePseudoLabels));
        }
        
        return new FormulaAtomGroup(atoms.build(), MoleculeWrapper.sgroupMultiplier(sgroup), nestedGroups);
    }
    
    
    /**
     * A pseudo atom adds nothing when labels are ignored. Otherwise it adds the formula parsed
     * from its alias, or nothing if that alias does not parse. Implicit hydrogens are not added
     * for pseudo atoms.
     */
    private static RealMultiset<FormulaAtom> toFormulaAtoms(MolAtom atom, boolean ignorePseudoLabels) {
        if(ignorePseudoLabels && atom.isPseudo()) {
            return ImmutableRealMultiset.<FormulaAtom>builder().build();
        } else if(!ignorePseudoLabels && atom.isPseudo()) {
            try {
                return MolecularFormulaParser.parse(atom.getAliasstr()).toMultiset();
            } catch (InvalidFormulaException ife) {
                return ImmutableRealMultiset.<FormulaAtom>builder().build();
            }
        }
        ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
        // A mass number of zero means natural isotope abundance, so no isotope is recorded.
        atoms.add(atom.getMassno() == 0
                ? FormulaAtom.from(atom.getSymbol(), atom.getCharge())
                : FormulaAtom.from(atom.getSymbol(), atom.getMassno(), atom.getCharge())
        );
        // Implicit hydrogens are added as a count of H, for example three for a CH3 carbon.
        atoms.add(FormulaAtom.HYDROGEN, BigDecimal.valueOf(atom.getImplicitHcount()));
        return atoms.build();
    }
    
}
