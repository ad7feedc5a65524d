/*
 * Expands alias atoms into abbreviation groups, after first trying to rebuild the whole molecule
 * as a peptide when it is a chain of amino-acid aliases. standardize1 runs the peptide pass, then
 * replaces each singly bonded alias atom with a group's Sgroup atom, preferring groups given
 * through setGroups over the default abbreviation storage. The peptide pass checks the molecule
 * with isPeptideChain, walks the chain into a sequence string starting from the atom findNTerminal
 * picks, and imports that string. The amino-acid code sets are loaded once per instance and then
 * reused.
 */
package beldetia.standardizer.actions;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.util.BasicAminoAcidSource;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.NoFreeAttachmentPointException;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import com.beldetia.common.annotations.PublicApi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Converts aliases to groups
 */
@StandardizerActionInfo(name = "Alias to Group", description = "Converts aliases to group where possible", actionStringToken = "aliastogroup", iconPath = "/beldetia/standardizer/actions/icons/alias_to_group24.png",
xmlToken = "AliasToGroup",
tags = "Data",
helpText = "Converts aliases to group where possible")
@PublicApi
public final class AliasToGroupAction extends AbstractStandardizerAction {

    private Set<String> oneLetterAminoAcidAbbreviations;
    private Set<String> threeLetterAminoAcidAbbreviations;
    public static final String ABBREV_GROUPS_KEY = "Groups";
    /**
     * These user-supplied groups are keyed by alias and are looked up before the defaults; the
     * field may be null.
     */
    private Map<String, Molecule> abbrevGroups;

    public AliasToGroupAction(Map<String, String> params) {
        super(params);
    }

    public void setGroups(Map<String, Molecule> groups) {
        abbrevGroups = groups;
        support.firePropertyChange(ABBREV_GROUPS_KEY, null, groups);
    }

    public Map<String, Molecule> getGroups() {
        return abbrevGroups;
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);
        AbbrevGroupStorage defaultAbbrevGroups = StandardizerUtility.getDefaultAbbrevGroups();
        // This call can clear the molecule and refill it with an imported peptide, which is why
        // the atom count is read only afterwards.
        convertPeptideAliasChainToMoleculeRepresentation(molecule);

        int count = molecule.getAtomCount();
        // The loop runs from the last index down because each replaced atom is removed and the
        // Sgroup atom is appended at the end.
        for (int i = count - 1; i >= 0; i--) {
            MolAtom atom = molecule.getAtom(i);
            // Only atoms with exactly one bond qualify, since the group is attached through that
            // single bond.
            if (StandardizerUtility.isRealAtom(atom) && atom.getBondCount() == 1 && atom.getAliasstr() != null) {
                Molecule abbrevGroupMol = null;
                if (abbrevGroups != null && abbrevGroups.containsKey(atom.getAliasstr())) {
                    // The group is cloned before use; it is cleaned to the molecule's dimension
                    // only when the molecule's dimension is non-zero and differs from the group's.
                    abbrevGroupMol = abbrevGroups.get(atom.getAliasstr()).clone();
                    if (molecule.getDim() != 0 && abbrevGroupMol.getDim() != molecule.getDim()) {
                        Cleaner.clean(abbrevGroupMol, molecule.getDim(), null);
                    }
                } else if (defaultAbbrevGroups.getAbbrevGroup(atom.getAliasstr()) != null) {
                    abbrevGroupMol = defaultAbbrevGroups.getAbbrevGroup(atom.getAliasstr()).clone();
                    if (molecule.getDim() != 0 && abbrevGroupMol.getDim() != molecule.getDim()) {
                        Cleaner.clean(abbrevGroupMol, molecule.getDim(), null);
                    }
                    // Default groups are contracted before insertion, while user-supplied groups
                    // are inserted as given.
                    abbrevGroupMol.contractSgroups();
                    abbrevGroupMol.setGUIContracted(true);
                }
                if (abbrevGroupMol != null) {
                    // The cast relies on atom 0 of the group molecule being its Sgroup atom.
                    SgroupAtom sgroupAtom = (SgroupAtom) abbrevGroupMol.getAtom(0);
                    try {
                        molecule.add(sgroupAtom);
                        changes.addAtom(sgroupAtom, false);
                        MolBond oldBond = atom.getBond(0);
                        // The new bond keeps the old bond's flags and direction: if the alias atom
                        // was the bond's first atom, the Sgroup atom becomes the first atom.
                        molecule.add(oldBond.getAtom1() == atom
                                ? new MolBond(sgroupAtom, atom.getLigand(0), oldBond.getFlags())
                                : new MolBond(atom.getLigand(0), sgroupAtom, oldBond.getFlags()));
                        sgroupAtom.setLocation(atom.getLocation());
                        molecule.removeBond(atom.getBond(0));
                        molecule.removeAtom(atom);
                        changes.removeAtom(atom, false);
                    } catch (NoFreeAttachmentPointException ex) {
                        molecule.removeAtom(sgroupAtom);
                    }
                }
            }
        }
        return changes;
    }

    private void convertPeptideAliasChainToMoleculeRepresentation(Molecule mol) {
        initAminoAcidAbbreviationSets();
        try {
            // The one-letter set is tried first; if it matches but yields no sequence string, the
            // pass ends without trying the three-letter set.
            if (isPeptideChain(mol, oneLetterAminoAcidAbbreviations)) {
                String importablePeptideString = convertToImportablePeptideString(mol, oneLetterAminoAcidAbbreviations);
                if (importablePeptideString == null) {
                    return;
                }
                // The sequence is imported with the "peptide:1" option, and the result replaces
                // every atom of the molecule.
                Molecule peptide = MolImporter.importMol(importablePeptideString, "peptide:1");
                mol.clear();
                mol.fuse(peptide);
                return;
            }
        } catch (MolFormatException e) {
            // Import failures are rethrown as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        try {
            if (!isPeptideChain(mol, threeLetterAminoAcidAbbreviations)) {
                return;
            }
            String importablePeptideString = convertToImportablePeptideString(mol, threeLetterAminoAcidAbbreviations);
            if (importablePeptideString != null) {
                Molecule peptide = MolImporter.importMol(importablePeptideString, "peptide:3");
                mol.clear();
                mol.fuse(peptide);
                return;
            }
        } catch (MolFormatException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void initAminoAcidAbbreviationSets() {
        // Both sets are filled on first use from the shared amino-acid source and copied into
        // HashSets owned by this instance.
        if (oneLetterAminoAcidAbbreviations == null || threeLetterAminoAcidAbbreviations == null) {
            BasicAminoAcidSource aas = BasicAminoAcidSource.getInstance();
            oneLetterAminoAcidAbbreviations = new HashSet<>(aas.getAminoAcid1Letter());
            threeLetterAminoAcidAbbreviations = new HashSet<>(aas.getAminoAcid3Letter());
        }
    }

    /**
     * Builds the sequence by walking from neighbour to neighbour, starting at the start atom and
     * appending each alias. At an atom with two bonds the walk takes the neighbour not yet
     * visited; it stops at an atom with no alias or with any other bond count. The start atom's
     * alias is included only if it is itself a code in the set. For H-A-G-O with only A and G
     * aliased, the walk starts at H and gives "AG".
     */
    private static String convertToImportablePeptideString(Molecule mol, Set<String> aminoAcidAbbreviations) {
        MolAtom nTerminal = findNTerminal(mol, aminoAcidAbbreviations);
        if (nTerminal == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (aminoAcidAbbreviations.contains(nTerminal.getAliasstr())) {
            sb.append(nTerminal.getAliasstr());
        }
        HashSet<MolAtom> visitedAtoms = new HashSet<>();
        visitedAtoms.add(nTerminal);
        MolAtom next = nTerminal.getBond(0).getOtherAtom(nTerminal);
        while (next != null && next.getAliasstr() != null && next.getBondCount() >= 1) {
            visitedAtoms.add(next);
            sb.append(next.getAliasstr());
            if (next.getBondCount() == 2) {
                MolAtom nextInChain = next.getBond(0).getOtherAtom(next);
                if (visitedAtoms.contains(nextInChain)) {
                    next = next.getBond(1).getOtherAtom(next);
                } else {
                    next = nextInChain;
                }
            } else {
                next = null;
            }
        }
        return sb.toString();
    }

    /**
     * Picks the start of the chain in three passes: first a terminal nitrogen, then any hydrogen
     * with one bond, then a terminal atom that is neither hydrogen nor oxygen and whose alias is
     * in the set. It returns null when none of these is found.
     */
    private static MolAtom findNTerminal(Molecule mol, Set<String> aminoAcidAbbreviations) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == 7 && atom.isTerminalAtom() && atom.getBondCount() > 0) {
                return atom;
            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == 1 && atom.getBondCount() == 1) {
                return atom;
            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.isTerminalAtom() && atom.getAtno() != 1 && atom.getAtno() != 8 && aminoAcidAbbreviations.contains(atom.getAliasstr())) {
                return atom;
            }
        }
        return null;
    }

    /**
     * Sorts every atom into one category and returns false as soon as an atom fits none, an
     * amino-acid alias has more than two bonds, or a pseudo atom is seen; an atom whose alias is
     * in the set is counted by that alias, whatever its element. The chain qualifies with at least
     * one two-bonded code, at most one terminal code, at most one terminal nitrogen, at most one
     * terminal oxygen, at most three hydrogens, and at least one hydrogen, terminal nitrogen or
     * terminal oxygen; H-A-G-O, with O terminal, gives two chain codes, one hydrogen and one
     * oxygen, so it qualifies.
     */
    private static boolean isPeptideChain(Molecule mol, Set<String> aminoAcidAbbreviations) throws MolFormatException {
        MolAtom[] atoms = mol.getAtomArray();
        int hydrogenCount = 0;
        int terminalNitrogenCount = 0;
        int terminalOxigenCount = 0;
        int chainAminoAcidCount = 0;
        int terminalAminoAcidCount = 0;

        for (MolAtom atom : atoms) {
            if (atom.getBondCount() == 2 && aminoAcidAbbreviations.contains(atom.getAliasstr())) {
                chainAminoAcidCount++;
            } else if (atom.getBondCount() == 1 && aminoAcidAbbreviations.contains(atom.getAliasstr())) {
                terminalAminoAcidCount++;
            } else if (atom.getBondCount() > 2 && aminoAcidAbbreviations.contains(atom.getAliasstr())) {
                return false;
            } else if (atom.isPseudo()) {
                return false;
            } else if (atom.getAtno() == 1) {
                hydrogenCount++;
            } else if (atom.getAtno() == 7 && atom.isTerminalAtom()) {
                terminalNitrogenCount++;
            } else if (atom.getAtno() == 8 && atom.isTerminalAtom()) {
                terminalOxigenCount++;
            } else {
                return false;
            }
        }
        return chainAminoAcidCount > 0 && terminalAminoAcidCount <= 1 && terminalNitrogenCount <= 1 && terminalOxigenCount <= 1 && hydrogenCount <= 3 && (hydrogenCount + terminalNitrogenCount + terminalOxigenCount) >= 1;
    }

    @Override
    public AliasToGroupAction clone() throws CloneNotSupportedException {
        // The sets and the map are copied so the clone can change them without affecting this
        // instance, but the Molecule values inside the map stay shared.
        AliasToGroupAction clone = (AliasToGroupAction) super.clone();
        if (oneLetterAminoAcidAbbreviations != null) {
            clone.oneLetterAminoAcidAbbreviations = new HashSet<>(oneLetterAminoAcidAbbreviations);
        }
        if (threeLetterAminoAcidAbbreviations != null) {
            clone.threeLetterAminoAcidAbbreviations = new HashSet<>(threeLetterAminoAcidAbbreviations);
        }
        if (abbrevGroups != null) {
            clone.abbrevGroups = new HashMap<>(abbrevGroups);
        }
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());
        // The groups part is printed only when groups have been set.
        if (abbrevGroups != null) {
            result.append("[");
            result.append("groups=");
            result.append(abbrevGroups);
            result.append("]");
        }
        return result.toString();
    }
}
