package beldetia.struc;

import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SgroupStateChangeOptions;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.iterator.IteratorFactory;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that work on package-level fields of Molecule, MolAtom and Sgroup directly,
 * skipping the checks and cleanup done by the public mutators.
 */
public class MoleculeUtil {

    /**
     * Not instantiable; the throw also blocks creation through reflection.
     */
    private MoleculeUtil() {
        throw new AssertionError();
    }

    /**
     * Returns the superatom Sgroup with the fewest atoms that contains atom, or null if none does.
     * When two are the same size, the later one wins only if it is nested in the current pick.
     */
    public static SuperatomSgroup getSmallestParentSuperatomSgroupOfAtom(Molecule mol, MolAtom atom) {
        int atomCount = Integer.MAX_VALUE;
        SuperatomSgroup sasg = null;
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg instanceof SuperatomSgroup && sg.contains(atom) && sg.getAtomCount() <= atomCount) {
                if (sg.getAtomCount() == atomCount) {
                    // Ties are settled by nesting, so a child of equal size replaces its parent
                    // but an unrelated group of equal size does not.
                    if (sg.isDescendantOf(sasg)) {
                        sasg = (SuperatomSgroup) sg;
                        atomCount = sg.getAtomCount();
                    }
                } else {
                    atomCount = sg.getAtomCount();
                    sasg = (SuperatomSgroup) sg;
                }
            }
        }
        return sasg;
    }
    
    /**
     * Unlike the superatom variant, this considers every Sgroup type and picks the candidate
     * deepest in the nesting, not the one with fewest atoms.
     */
    public static Sgroup getSmallestParentSgroupOfAtom(Molecule mol, MolAtom atom) {
        // The atom must belong to the molecule, so a null result means only that no Sgroup holds
        // the atom.
        if (mol==null || mol.indexOf(atom)<0) {
            throw new IllegalArgumentException("The parameter atom should be contained by the parameter molecule");
        }
        Sgroup smallestParent = null;
        for (Sgroup sgroup : mol.getSgroupArray()) {
            if (sgroup.contains(atom)) {
                // A candidate replaces the current pick only if it is nested inside it. Two
                // unrelated containing groups therefore resolve to whichever comes first in the
                // array.
                if (smallestParent==null || sgroup.isDescendantOf(smallestParent)) {
                    smallestParent = sgroup;
                }
            }
        }
        return smallestParent;
    }
    
    
    /**
     * Walks down the child tree of sgroup, following the first child that contains atom. It
     * returns the deepest superatom on that path, falling back to sgroup itself, or null when
     * sgroup is not a superatom and no child yields one.
     */
    public static SuperatomSgroup getSmallestParentSuperatomSgroupOfAtom(Sgroup sgroup, MolAtom atom) {
        SuperatomSgroup result = null;
        for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
            Sgroup sg = sgroup.getChildSgroup(i);
            if (sg.contains(atom)) {
                result = getSmallestParentSuperatomSgroupOfAtom(sg, atom);
                // Only the first containing child is followed; sibling children are assumed not to
                // share the atom.
                break;
            }
        }
        // A non-superatom ancestor never becomes the result, even if it is the only group holding
        // the atom.
        if (result == null && sgroup instanceof SuperatomSgroup) {
            result = (SuperatomSgroup) sgroup;
        }
        return result;
    }

    /**
     * Repairs each atom's attach parent so it points at the smallest superatom Sgroup that holds
     * it.
     */
    public static void calculateSgroupAttachParent(Molecule molecule) {
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            for (MolAtom atom : sgroup.getAtomArray()) {
                Sgroup attachParent = atom.getAttachParentSgroup();
                Sgroup realParentSgroup;
                if (attachParent instanceof SuperatomSgroup sasg) {
                    realParentSgroup = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom(sasg, atom);
                    // When a nested superatom is the real parent, the outer group's attachment
                    // points for this atom are dropped before the atom is reassigned.
                    if (attachParent != realParentSgroup) {
                        ((SuperatomSgroup) attachParent).removeAttachmentPoints(atom);
                    }
                } else {
                    realParentSgroup = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom(molecule, atom);
                }
                // If no superatom holds the atom, its existing attach parent is left unchanged.
                if (realParentSgroup != null) {
                    atom.setAttachParentSgroup(realParentSgroup);
                }
            }
        }
    }

    /**
     * Returns the list of crossing bonds of a superatom Sgroup in order.
     *
     * This method expands the Sgroup with 0 level only.
     * @param sasg An Sgroup
     * @return The list of crossing bonds.
     */
    public static ArrayList<MolBond> getOrderedListOfCrossingBonds(SuperatomSgroup sasg) {
        // Expanding at level 0 makes the member atoms reachable through the parent molecule. It is
        // paired with contract(0) before returning.
        sasg.expand(0);
        ArrayList<MolBond> crossingBonds = new ArrayList<>();
        List<AttachmentPoint> aps = sasg.getAttachmentPoints();
        Molecule mol = sasg.getParentMolecule();
        // Iterating in molecule atom order fixes the output order. An atom with several attachment
        // points adds one bond per point.
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (sasg.contains(atom)) {
                for (int j = 0; j < aps.size(); j++) {
                    if (atom.equals(aps.get(j).getAtom())) {
                        if (aps.get(j) != null) {
                            crossingBonds.add(aps.get(j).getBond());
                        }
                    }
                }
            }
        }
        sasg.contract(0);
        return crossingBonds;
    }

    /**
     *
     * @param mol The molecule to which the sequence will be connected
     * @param sequence to connect terminal groups to.
     */
    public static void createTerminalGroups(Molecule mol, Molecule sequence) {
        // A hydrogen is bonded to the first atom of sequence before fusing, so the bond links
        // atoms of two different molecules until fuse() merges them.
        MolAtom H = new MolAtom(1); //HYDROGEN
        mol.add(H);
        mol.add(new MolBond(H, sequence.getAtom(0)));
        // mol is reassigned here, so the fuse and the oxygen that follow act on the simplified
        // molecule. The caller's reference may not see them if a different object is returned.
        mol = mol.getMostSimplifiedMolecule();
        fuse(mol, sequence);
        MolAtom OH = new MolAtom(8); //OXYGEN
        mol.add(OH);
        // The oxygen is bonded to the second-to-last atom, because the oxygen itself is now last.
        mol.add(new MolBond(mol.getAtom(mol.getAtomCount() - 2), OH));
        OH.setImplicitHcount(1);
    }

    /**
     * Returns the first superatom Sgroup found, or null if there is none.
     */
    public static SuperatomSgroup getAminoAcidSgroup(Molecule aminoAcid) {
        for (int i = 0; i < aminoAcid.getSgroupCount(); i++) {
            // type 0: superatom Sgroup
            if (aminoAcid.getSgroup(i).getType() == 0) {
                return (SuperatomSgroup) aminoAcid.getSgroup(i);
            }
        }
        return null;
    }

    /**
     * Overwrites the slot directly, with no bounds growth and no update of the Sgroup's parent
     * molecule.
     */
    public static void setSgroup(Molecule mol, Sgroup sg, int index) {
        mol.sgroupVector.set(index, sg);
    }

    /**
     * Returns the number of bonds attached to {@code atom}. If the {@code atom}
     * is an <code>SgroupAtom</code>, then the number of unique outgoing bonds
     * will be returned.
     *
     * @param atom
     * @return the bond count of <code>atom</code>
     */
    public static int getBondCount(MolAtom atom) {
        // The bond array is read directly. For an SgroupAtom, several bonds to the same
        // neighbouring SgroupAtom count once; bonds to ordinary atoms always count. For example,
        // two bonds to one SgroupAtom plus one to a carbon gives 2.
        int bondCount = atom.bondCount; //normal atoms
        if (atom instanceof SgroupAtom) {
            bondCount = 0;
            Set<MolAtom> atoms = new HashSet<MolAtom>();
            for (int i = 0; i < atom.bondCount; i++) {
                MolBond bond = atom.theBonds[i];
                MolAtom otherAtom = bond.getOtherAtom(atom);
                if (otherAtom instanceof SgroupAtom) {
                    if (atoms.add(otherAtom)) {
                        bondCount++;
                    }
                } else {
                    bondCount++;
                }
            }
        }
        return bondCount;
    }

    /**
     * Uses the same de-duplicated counting as getBondCount. index refers to that reduced list, and
     * the first bond that reaches each count is returned.
     */
    public static MolBond getBond(MolAtom atom, int index) {
        if (atom instanceof SgroupAtom) {
            int bondCount = 0;
            Set<MolAtom> atoms = new HashSet<MolAtom>();
            for (int i = 0; i < atom.bondCount; i++) {
                MolBond bond = atom.theBonds[i];
                MolAtom otherAtom = bond.getOtherAtom(atom);
                if (otherAtom instanceof SgroupAtom) {
                    if (atoms.add(otherAtom)) {
                        bondCount++;
                    }
                } else {
                    bondCount++;
                }
                // A repeated bond to an already-counted SgroupAtom leaves the count unchanged, so
                // it can never be returned.
                if (bondCount == index + 1) {
                    return bond;
                }
            }
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return atom.getBond(index);
    }

        /**
     * Removes <code>bond</code> from the {@link Sgroup}.
     *
     * @param sg
     * @param bond
     * @deprecated {@link SubjectToRemoval on 2026 JAN} use {@link Sgroup#removeBond(MolBond)} instead;
     * this method is placed in a helper class only as a temporary solution for legacy applications.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JAN_01_2026)
    public static void removeBond(Sgroup sg, MolBond bond) {
        // The meaning of -161 is not shown here. The bond is removed from the Sgroup's graph only
        // and stays in the atoms' bond lists.
        sg.sgroupGraph.removeBond(bond, -161);
    }

    /**
     * Adds <code>bond</code> to the {@link Sgroup}.
     *
     * @param sg
     * @param bond
     * @deprecated {@link SubjectToRemoval on 2026 JAN} use {@link Sgroup#addBond(MolBond)}  instead;
     * this method is placed in a helper class only as a temporary solution for legacy applications.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JAN_01_2026)
    public static void addBond(Sgroup sg, MolBond bond) {
        // The bond is registered on both end atoms as well as the Sgroup graph, so both atoms
        // reference it.
        sg.sgroupGraph.add(bond);
        bond.getAtom1().add(bond);
        bond.getAtom2().add(bond);
    }

    /**
     * Removes all hydrogen bonds (bonds between the hydrogen atoms and the
     * atoms contained by Sgroups) from the input molecule, and returns a Map
     * containing sgroup indices as keys and the removed hydrogen bonds as
     * mapped values.
     * <p>
     * Note that in case of multiple bonds with a single hydrogen in the Sgroup,
     * only the first bond will be removed (and returned), since a single
     * hydrogen with normal valence can have only one bond at most.
     *
     * @param mol the molecule
     * @return a Map containing sgroup indices (of data type {@code Integer}) as
     * keys and removed hydrogen bonds as values.
     * @deprecated {@link SubjectToRemoval on 2025 JUL} use
     * {@link MolBondUtil#removeHydrogenBonds(Molecule)} instead; this method is
     * placed in a helper class only as a temporary solution for legacy
     * applications
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static Map<Integer, MolBond> removeHydrogenBonds(Molecule mol) {
        return MolBondUtil.removeHydrogenBonds(mol);
    }

    /**
     * Tells whether any atom in mol is of the same type as the parameter atom.
     *
     * @param mol the molecule
     * @param type an integer which represents the type of a specific atom
     * @return true if any atom in mol is of the same type as the parameter
     * atom, false otherwise
     */
    public static boolean hasAtom(Molecule mol, int type) {
        for (MolAtom ma : mol.atoms()) {
            if (ma.getAtno() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether any atoms of mol from those which are specified by the
     * parameter atomIndices are of the same type as the parameter atom.
     *
     * @param mol
     * @param indices
     * @param type
     * @return
     */
    public static boolean hasAtom(Molecule mol, int[] indices, int type) {
        // Throws if any index is out of range for mol. An empty array gives false.
        for (int i = 0; i < indices.length; i++) {
            if (mol.getAtom(indices[i]).getAtno() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the listed Sgroups to the front in list order. Removing them first prevents duplicate
     * entries; others keep their relative order.
     */
    public static void insertSgroup(List<SuperatomSgroup> list, Molecule mol) {
        mol.sgroupVector.removeAll(list);
        //inserting at the beginning

        mol.sgroupVector.addAll(0, list);

    }

    /**
     * Checks the consistency of the molecule: - check if there remain no null
     * pointers in the data structure - check if the term of connectivity is
     * applied.
     *
     * @param mg A MoleculeGraph.
     */
    public static void checkConsistency(MoleculeGraph mg) {
        // RgMolecule is tested first, before Molecule, because the ordering of the checks decides
        // which path is used.
        if (mg instanceof RgMolecule) {
            checkRgMoleculeConsistency((RgMolecule) mg);
        } else if (mg instanceof Molecule) {
            checkMoleculeConsistency((Molecule) mg);
        } else {
            checkMoleculeGraphConsistency(mg);
        }
    }

    private static void checkMoleculeGraphConsistency(MoleculeGraph mg) {
        mg.checkBondConsistency();
    }

    private static void checkMoleculeConsistency(Molecule mol) {
        checkMoleculeGraphConsistency(mol);
        mol.checkSgroupConsistency();
    }

    /**
     * Checks the root and every member of every R-group, recursing through checkConsistency.
     */
    private static void checkRgMoleculeConsistency(RgMolecule rgMol) {
        checkConsistency(rgMol.getRoot());
        int nr = rgMol.getRgroupCount();
        for (int i = 0; i < nr; i++) {
            int nrm = rgMol.getRgroupMemberCount(i);
            for (int j = 0; j < nrm; j++) {
                checkConsistency(rgMol.getRgroupMember(i, j));
            }
        }
    }

    /**
     * Fuses the source molecule onto the destination molecule.
     *
     * @param destination the molecule to be build upon
     * @param source the molecule to fuse onto the destination molecule
     * @throws IllegalArgumentException if the given source or destination
     * molecule is reaction or markush molecule
     */
    public static void fuse(final Molecule destination, final Molecule source) {
        // Only plain molecules can be fused, because reaction and R-group structures keep their
        // atoms elsewhere.
        if ((destination instanceof RgMolecule) || (destination instanceof RxnMolecule) || (source instanceof RgMolecule) || (source instanceof RxnMolecule)) {
            throw new IllegalArgumentException("The given source or destination molecule is reaction or markush molecule.");
        }

        // Atoms, bonds and Sgroups are re-parented first. The source still lists them afterwards,
        // so it should not be used again.
        for (MolAtom atom : source.getAtomArray()) {
            atom.parentGraph = destination;
        }
        for (MolBond bond : source.getBondArray()) {
            bond.setParent(destination);
        }
        for (Sgroup sg : source.getSgroupArray()) {
            sg.setParentMolecule(destination);
        }

        // The array is grown to exactly the combined size, without spare capacity.
        if (destination.theAtoms.length < destination.atomCount + source.atomCount) {
            MolAtom newAtoms[] = new MolAtom[destination.atomCount + source.atomCount];
            System.arraycopy(destination.theAtoms, 0, newAtoms, 0, destination.atomCount);
            destination.theAtoms = newAtoms;
        }
        System.arraycopy(source.theAtoms, 0, destination.theAtoms, destination.atomCount, source.atomCount);
        destination.atomCount += source.atomCount;
        // All indices are renumbered, so source atoms take indices offset by the old destination
        // count. For example, with destination 5 atoms and source 3, source atom 0 becomes index
        // 5.
        for (int i = 0; i < destination.atomCount; i++) {
            destination.theAtoms[i].index = i;
        }
        if (destination.theBonds.length < destination.bondCount + source.bondCount) {
            MolBond[] newbonds = new MolBond[destination.bondCount + source.bondCount];
            System.arraycopy(destination.theBonds, 0, newbonds, 0, destination.bondCount);
            destination.theBonds = newbonds;
        }
        System.arraycopy(source.theBonds, 0, destination.theBonds, destination.bondCount, source.bondCount);
        destination.bondCount += source.bondCount;
        for (int i = 0; i < destination.bondCount; i++) {
            destination.theBonds[i].setIndex(i);
        }
        if (destination.sgroupVector == null) {
            if (source.sgroupVector != null) {
                // The list is copied so that the two molecules do not share one list instance.
                destination.sgroupVector = new ArrayList<Sgroup>(source.sgroupVector);
            }
        } else if (source.sgroupVector != null) {
            destination.sgroupVector.addAll(source.sgroupVector);
        }
    }

    /**
     * Use to remove an atom from a molecule without
     * doing the normal cleanup.
     *
     * @param mol The Molecule from which to remove the atom.
     * @param atom the atom to be removed.
     * @param cleanupFlags the flag to do the cleanup.
     */
    public static void removeAtom(Molecule mol, MolAtom atom, int cleanupFlags) {
        mol.removeAtom0(atom, cleanupFlags);
    }

    /**
     *
     * @param i
     * @param atom that replaces the null
     */
    public static void insertAtomWithoutBonds(MoleculeGraph mg, int i, MolAtom atom) {
        // A null slot is opened at i and then filled, shifting later atoms up by one. No ctab
        // reset is done, unlike in insertAtoms.
        mg.insertNullAtoms(i, 1);
        mg.replaceNullWithAtom(i, atom);
    }

    /**
     * Insert an array of atoms without bonds into the MoleculeGraph
     *
     * @param i position to insert the atoms into
     * @param atoms the array of MolAtoms
     */
    public static void insertAtoms(MoleculeGraph mg, int i, MolAtom[] atoms) {
        mg.insertNullAtoms(i, atoms.length);
        for (int j = 0; j < atoms.length; j++) {
            mg.replaceNullWithAtom(i + j, atoms[j]);
        }
        mg.resetCtab();
    }

    /**
     * Matching uses MolBondUtil.equals instead of identity, so an equivalent bond from another
     * graph can match.
     */
    public static boolean contains(MoleculeGraph mol, MolBond bond) {
        IteratorFactory.BondIterator iterator = mol.getBondIterator();
        while (iterator.hasNext()) {
            MolBond bondInMol = iterator.next();
            if (MolBondUtil.equals(bondInMol, bond)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method that returns a backward map that maps from the atoms of the newly
     * expanded molecule to indices of the original molecule.
     *
     * @param molecule
     * @param expandOptions
     * @return
     */
    public static List<Integer> expandSgroups(Molecule molecule, SgroupStateChangeOptions expandOptions) {
        // Each atom is tagged with its pre-expansion index under a property. After expansion,
        // element i of the result is the original index of the new atom i. Atoms created by
        // expansion map to the index of their superatom.
        final String EXPAND_MARK = "expandMark";
        markMolecule(molecule, EXPAND_MARK);
        molecule.expandSgroups(expandOptions.getOptions());
        Integer[] backwardMap = clearMarksAndBuildBackwardMap(molecule, EXPAND_MARK);
        // Superatom atoms can keep the mark when they are not in the atom list, so they are
        // cleared separately.
        clearMarksFromSgroupAtoms(molecule, EXPAND_MARK);
        return Arrays.asList(backwardMap);
    }

    private static void markMolecule(Molecule mol, String EXPAND_MARK) {
        //  mark molecule atoms with original indices
        for (int i = 0; i < mol.getAtomCount(); i++) {
            mol.getAtom(i).putProperty(EXPAND_MARK, i);
        }
    }

    private static void clearMarksFromSgroupAtoms(Molecule molecule, String EXPAND_MARK) {
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            if (sgroup instanceof SuperatomSgroup) {
                ((SuperatomSgroup) sgroup).getSuperAtom().removeProperty(EXPAND_MARK);
            }
        }
    }

    private static Integer[] clearMarksAndBuildBackwardMap(Molecule molecule, String EXPAND_MARK) {
        Integer[] backwardMap = new Integer[molecule.getAtomCount()];
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom currentAtom = molecule.getAtom(i);
            Integer origIndex = (Integer) currentAtom.getProperty(EXPAND_MARK);
            if (origIndex == null) {
                // atoms inside m expanded s-groups do not have the original index property 
                origIndex = getOrigSgroupAtomIndex(currentAtom, EXPAND_MARK);
            }
            backwardMap[i] = origIndex;
            currentAtom.removeProperty(EXPAND_MARK);
        }
        return backwardMap;
    }

    /**
     * Climbs superatom ancestors until one's superatom carries the mark. It throws if the attach
     * parent is not a superatom or if no ancestor is marked, because unboxing null fails.
     */
    private static int getOrigSgroupAtomIndex(MolAtom atom, String EXPAND_MARK) {
        Sgroup parent = atom.getAttachParentSgroup();
        SgroupAtom sgAtom = ((SuperatomSgroup) parent).getSuperAtom();
        Integer index = (Integer) sgAtom.getProperty(EXPAND_MARK);
        while (index == null && parent != null) { //s-groups are nested potentialy to more than 1 level of depth
            parent = parent.getParentSgroup();
            // Non-superatom levels are skipped. A null parent here ends in a NullPointerException
            // when getParentSgroup is called.
            while (!(parent instanceof SuperatomSgroup)) { //we might find the original index in a less direct parent
                parent = parent.getParentSgroup();
            }
            sgAtom = ((SuperatomSgroup) parent).getSuperAtom();
            index = (Integer) sgAtom.getProperty(EXPAND_MARK);
        }
        return index;
    }

    public static void flipWedges(MoleculeGraph moleculeGraph) {
        //flip UP and DOWN if exist
        for (MolBond bond : moleculeGraph.getBondArray()) {
            // Only the STEREO1 bits are changed. Other stereo values and other flag bits are left
            // alone.
            if ((bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.UP) {
                bond.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK);
            } else if ((bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.DOWN) {
                bond.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
            }
        }
    }

    /**
     * Removes parent molecule from reaction components.
     *
     */
    public static void removeParent(MoleculeGraph mol) {
        // The graph becomes its own super graph, cut off from any reaction it belonged to.
        mol.parentGraph = null;
        mol.superGraph = mol;
    }
    
    /**
     * Removes Document from the MoleculeGraph. If MoleculeGraph is a reaction component, then it will effect the whole reaction.
     */
    public static void removeDocument(MoleculeGraph mol) {
        mol.setDocument(null);
    }

    public static boolean hasValenceError(Molecule mol) {
        for (MolAtom atom : mol.atoms()) {
            if (atom.hasValenceError()) {
                return true;
            }
        }
        return false;
    }

    public static MolAtom[] getSgroupLigands(Molecule mol) {
        // Works only for a molecule with exactly one Sgroup. It returns null unless every atom
        // outside it has exactly one bond, to an atom inside an Sgroup.
        if (mol.getSgroupCount() == 1) {
            MoleculeGraph umol = mol.getGraphUnion();
            ArrayList<MolAtom> ligandList = new ArrayList<MolAtom>();
            for (int i = 0; i < umol.getAtomCount(); i++) {
                MolAtom atom = umol.getAtom(i);
                Sgroup sg = mol.findSgroupOf(atom);
                if (sg == null) {
                    if (atom.getBondCount() != 1) {
                        return null;
                    }
                    MolAtom ligand = atom.getLigand(0);
                    if (mol.findSgroupOf(ligand) != null) {
                        ligandList.add(atom);
                    } else {
                        return null;
                    }
                }
            }
            MolAtom[] ligands = new MolAtom[ligandList.size()];
            ligandList.toArray(ligands);
            return ligands;
        }
        return null;
    }
}
