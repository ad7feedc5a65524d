package beldetia.calculations.hydrogenize;

import beldetia.calculations.clean.Cleaner;
import beldetia.core.calculations.AtomBranchCoords;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.BondType;
import beldetia.struc.DPoint3;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.StereoConstants;
import beldetia.struc.prop.MHCoords3DProp;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.util.moleculeutil.TopologyUtil;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a class for adding and removing hydrogen atoms and lone pairs.
 * A typical example for the use of this class:
 * <P><CODE>
 * Molecule mol = MolImporter.importMol(molstr); <br>
 * Hydrogenize.addHAtoms(mol); <br>
 * Cleaner.clean(mol, 2, null);
 * </CODE></P>
 * <CODE>Cleaner</CODE> is needed to give correct stereo information when converting a
 * 2D molecule to 3D.
 */
@PublicApi
public class Hydrogenize implements StereoConstants {

    /**
     * Expands the contracted superatoms of the molecule belonging to the given atom graph
     * and saves the previous state which can be recovered later
     * @param m the atom graph
     * @return the contracted state of the molecule before the expansion
     */
    private static boolean saveStateAndExpand(MoleculeGraph m) {
        Molecule molc;
        boolean oldState = false;
        molc = getMolecule(m);
        if (molc != null) {
            oldState = molc.hasContractedSgroup();
            molc.setGUIContracted(false);
        }
        return oldState;
    }

    /**
     * Recovers the molecule's contracted state in the given atom graph
     * @param m the atom graph
     * @param oldState the state to be set
     */
    private static void recoverState(MoleculeGraph m, boolean oldState) {
        Molecule molc = getMolecule(m);
        if (molc != null) {
            molc.setGUIContracted(oldState);
        }
    }

    /**
     * Adds hydrogen atoms to implicit hydrogen positions, atno=136 atoms
     * are ignored.
     * @param m molecule graph where the hydrogens will be added
     * @param atoms array of atom into whose missing hydrogens have to be explicated.
     * Null for all the atoms.
     * @return true if the method were successful
     * @deprecated Use {@code convertImplicitHToExplicit(MoleculeGraph, MolAtom[])} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean addHAtoms(MoleculeGraph m, MolAtom[] atoms) {
        return convertImplicitHToExplicit(m, atoms, 0);
    }

    /**
     * Convert implicit hydrogens to explicit hydrogens in the given atom graph, atno=136 atoms
     * are ignored.
     * @param m molecule graph where the hydrogens will be expanded to explicit
     * @param atoms array of atom into whose missing hydrogens have to be explicated.
     * Null for all the atoms.
     * @return true if the attempt was successful
     */
    public static boolean convertImplicitHToExplicit(MoleculeGraph m, MolAtom[] atoms) {
        return convertImplicitHToExplicit(m, atoms, 0);
    }


    /**
     * Adds hydrogen atoms to implicit hydrogen positions, atno=136 atoms
     * are ignored.
     * @param m molecule graph where the hydrogens will be added
     * @return true if the method were successful
     * @deprecated Use {@code convertImplicitHToExplicit(MoleculeGraph)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean addHAtoms(MoleculeGraph m) {
        return convertImplicitHToExplicit(m, null, 0);
    }

    /**
     * Convert implicit hydrogens to explicit hydrogens in the given atom graph, atno=136 atoms
     * are ignored.
     * @param m molecule graph where the hydrogens will be added
     * @return true if the attempt was successful
     */
    public static boolean convertImplicitHToExplicit(MoleculeGraph m) {
        return convertImplicitHToExplicit(m, null, 0);
    }

    /**
     * Adds hydrogen atoms to implicit hydrogen positions, atno=136 atoms
     * are ignored.
     * @param m molecule graph where the hydrogens will be added
     * @param atoms array of atom into whose missing hydrogens have to be explicated. Null for all the atoms.
     * @param flags flags that describe the behavior of the method.
     * @return true if the method were successful
     * @deprecated Use {@code  convertImplicitHToExplicit(MoleculeGraph, MolAtom[], int)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean addHAtoms(MoleculeGraph m, MolAtom[] atoms, int flags) {
        return convertImplicitHToExplicit(m, atoms, flags);
    }

    /**
     * Adds hydrogen atoms to implicit hydrogen positions, atno=136 atoms
     * are ignored.
     * @param m molecule graph where the hydrogens will be added
     * @param atoms array of atom into whose missing hydrogens have to be explicated. Null for all the atoms.
     * @param flags flags that describe the behavior of the method.
     * If the 0x4000 flag is set, the partial clean of 2D molecules is skipped.
     * @return true if the method were successful
     */
    public static boolean convertImplicitHToExplicit(MoleculeGraph m, MolAtom[] atoms, int flags) {
        // An empty array means no atoms are to be processed, and false is returned; null means all
        // atoms.
        if ((atoms != null) && (atoms.length == 0)) {
            return false;
        }
        // Contracted sgroups are expanded first so the atoms hidden in them get Hs as well; the
        // finally block puts back the earlier contracted state even if an exception is thrown.
        boolean oldState = saveStateAndExpand(m);
        try {
            boolean partialCleanNeeded = true;
            // A 2D molecule with any non-zero z is first switched to 3D, and its Hs are then
            // placed as in 3D without any parity handling.
            if (m.getDim() != 2 || updateDimension(m)) {
                addTo(m, atoms, 1);
                return true;
            } else {
                if ((flags & 0x4000) != 0) {
                    partialCleanNeeded = false;
                }
                return addHTo(m, atoms, partialCleanNeeded);
            }
        } finally {
            recoverState(m, oldState);
        }
    }

    /**
     * Removes all the hydrogen atoms from a molecule.
     * @param m molecule graph from which the hydrogens will be removed
     * @param flags flags to decide which hydrogens to remove.
     * @return true if the method were successful
     * @deprecated Use {@code  convertExplicitHToImplicit(MoleculeGraph, int)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean removeHAtoms(MoleculeGraph m, int flags) {
        return convertExplicitHToImplicit(m, null, flags, true);
    }

    /**
     * Converts explicit hydrogens into implicit ones (removes the explicit hydrogens).
     * @param m molecule graph from which the hydrogens will be removed
     * @param flags flags to decide which hydrogens to remove.
     * @return true if the method were successful
     */
    public static boolean convertExplicitHToImplicit(MoleculeGraph m, int flags) {
        return convertExplicitHToImplicit(m, null, flags, true);
    }

    /**
     * Removes all the hydrogen atoms from a molecule.
     * @param m molecule graph from which the hydrogens will be removed
     * @return true if the method were successful
     * @deprecated Use {@code convertExplicitHToImplicit(MoleculeGraph)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean removeHAtoms(MoleculeGraph m) {
        return convertExplicitHToImplicit(m);
    }

    /**
     * Converts explicit hydrogens into implicit by removing the explicit hydrogens.
     * @param m molecule graph from which the hydrogens will be removed
     * @return true if the method were successful
     */
    public static boolean convertExplicitHToImplicit(MoleculeGraph m) {
        // 32801 is 0x8021: bits 0x8000, 0x20 and 0x1.
        return convertExplicitHToImplicit(m, null, 32801, true);
    }

    /**
     * Removes hydrogen atoms from amalgamated molecule.
     * @param m molecule graph from which the hydrogens will be removed
     * @param atoms array of atom whose implicit or explicit Hydrogens have to be emptied or removed. Null for all the atoms.
     * @param flags flags to decide which hydrogens to remove.
     * @return true if the method were successful
     * @deprecated Use {@code convertExplicitHToImplicit(MoleculeGraph, MolAtom[], int)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean removeHAtoms(MoleculeGraph m, MolAtom[] atoms, int flags) {
        return convertExplicitHToImplicit(m, atoms, flags, true);
    }

    /**
     * Converts explicit hydrogens into implicit by removing explicit hydrogens from amalgamated molecule.
     * @param m molecule graph from which the hydrogens will be removed
     * @param atoms array of atom whose explicit Hydrogens have to be emptied or removed. Null for all the atoms.
     * @param flags flags to decide which hydrogens to remove.
     * @return true if the method were successful
     */
    public static boolean convertExplicitHToImplicit(MoleculeGraph m, MolAtom[] atoms, int flags) {
        return convertExplicitHToImplicit(m, atoms, flags, true);
    }

    /**
     * Removes hydrogen atoms from amalgamated molecule.
     * @param m molecule graph from which the hydrogens will be removed
     * @param atoms array of atom whose implicit or explicit Hydrogens have to be emptied or removed. Null for all the atoms.
     * @param flags flags to decide which hydrogens to remove.
     * @param check if true, then throw RuntimeException if atoms not contains in molecule graph
     * @return true if the method were successful
     * @deprecated Use {@code convertExplicitHToImplicit(MoleculeGraph, MolAtom[], int, boolean)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean removeHAtoms(MoleculeGraph m, MolAtom[] atoms, int flags, boolean check) {
        return convertExplicitHToImplicit(m, atoms, flags, check);
    }

    /**
     * Converts explicit hydrogens into implicit by removing explicit hydrogens from amalgamated molecule.
     * @param m molecule graph from which the hydrogens will be removed
     * @param atoms array of atom whose explicit Hydrogens have to be emptied or removed. Null for all the atoms.
     * @param flags flags to decide which hydrogens to remove.
     * @param check if true, then throw RuntimeException if atoms not contains in molecule graph
     * @return true if the method were successful
     */
    public static boolean convertExplicitHToImplicit(MoleculeGraph m, MolAtom[] atoms, int flags, boolean check) {
        // Only a Molecule has sgroups and link nodes, so only a Molecule gets the pseudo-atom
        // protection before removal.
        return m instanceof Molecule
                ? removeHAtomsInMolecule((Molecule)m, atoms, flags, check)
                : removeHAtomsInMoleculeGraph(m, atoms, flags, check);
    }

    /**
     * Removes hydrogen atoms from molecule graph.
     * @param m molecule graph from which the hydrogens will be removed
     * @param atoms array of atom whose implicit or explicit Hydrogens have to be emptied or removed. Null for all the atoms.
     * @param flags flags to decide which hydrogens to remove.
     * @param check if true, then throw RuntimeException if atoms not contains in molecule graph
     * @return true if the method were successful
     */
    private static boolean removeHAtomsInMoleculeGraph(MoleculeGraph m, MolAtom[] atoms, int flags, boolean check) {
        if ((atoms != null) && (atoms.length == 0)) {
            return false;
        }
        // Work is done on the graph union so that Hs in every fragment are reached.
        MoleculeGraph graphUnion = m.getGraphUnion();
        boolean oldState = saveStateAndExpand(graphUnion);
        try {
            return implicitizeHydrogens(graphUnion, atoms, flags, check);
        } finally {
            recoverState(graphUnion, oldState);
        }
    }

    /**
     * Removes hydrogen atoms from molecule. Hydrogens connected to link nodes and, depending on the flags,
     * hydrogens at polymer ends, abbreviations, superatoms and bridgeheads are temporarily converted to pseudo
     * atoms so that they are kept. Then the hydrogens are implicitized in the molecule graph.
     * @param m molecule graph from which the hydrogens will be removed
     * @param atoms array of atom whose implicit or explicit Hydrogens have to be emptied or removed. Null for all the atoms.
     * @param flags flags to decide which hydrogens to remove.
     * @param check if true, then throw RuntimeException if atoms not contains in molecule graph
     * @return true if the method were successful
     */
    private static boolean removeHAtomsInMolecule(Molecule m, MolAtom[] atoms, int flags, boolean check) {
        // Hs that must be kept are temporarily given atno 136, which isImplicitizableH will not
        // remove; every atom so changed is set back to 1 after removal.
        List<MolAtom> changed = new ArrayList<>();
        changed.addAll(convertLinkNodeConnectedHToPseudo(m));
        // Each set flag bit turns off one protection: 0x100 for polymer ends, 0x200 for
        // abbreviations, 0x800 for single-atom sgroups, and 0x1000 for bridgeheads.
        if ((flags & 0x100) == 0) {
            changed.addAll(convertPolymerEndHtoPseudo(m));
        }
        if ((flags & 0x200) == 0) {
            changed.addAll(convertAbbrevHToPseudo(m));
        }
        if ((flags & 0x800) == 0) {
            changed.addAll(convertSgroupHToPseudo(m));
        }
        if ((flags & 0x1000) == 0) {
            // With 0x20 set, only Hs on bridgeheads that have no local parity are protected.
            boolean b = ((flags & 0x20) == 32);
            changed.addAll(convertBridgeheadConnectedHtoPseudo(m ,b));
        }
        boolean success = removeHAtomsInMoleculeGraph(m, atoms, flags, check);
        for(MolAtom ma : changed) {
            ma.setAtno(1);
        }
        return success;
    }

    /**
     * Temporarily converts hydrogen atoms to pseudo, if they connected to a link node.
     * @param m molecule graph from which the hydrogens will be removed
     * @return converted atoms so that these atoms can be restored later on.
     */
    private static Collection<? extends MolAtom> convertLinkNodeConnectedHToPseudo(Molecule m) {
        List<MolAtom> changed = new ArrayList<>();
        for(MolAtom atom : m.atoms()) {
            if (atom.isLinkNode()) {
                // The two outer atoms of a link node are protected only if they are hydrogens, so
                // that removal keeps the link node's attachment atoms.
                MolAtom linkNodeOuterAtom0 = atom.getLigand(atom.getLinkNodeOuterAtom(0));
                MolAtom linkNodeOuterAtom1 = atom.getLigand(atom.getLinkNodeOuterAtom(1));
                if (linkNodeOuterAtom0 != null && linkNodeOuterAtom0.getAtno() == 1) {
                    changed.add(linkNodeOuterAtom0);
                    linkNodeOuterAtom0.setAtno(136);
                }
                if (linkNodeOuterAtom1 != null && linkNodeOuterAtom1.getAtno() == 1) {
                    changed.add(linkNodeOuterAtom1);
                    linkNodeOuterAtom1.setAtno(136);
                }
            }
        }
        return changed;
    }

    /**
     * Adds lone pairs next to atoms (A/NH3 and the lone pair is next to N).
     * @param m molecule graph where the lone pairs will be added
     * @param atoms array of atoms next to the lone pairs. Null for all the atoms.
     * @return true if the method were successful
     */
    public static boolean convertImplicitLonePairsToExplicit(MoleculeGraph m, MolAtom[] atoms) {
        if ((atoms != null) && (atoms.length == 0)) {
            return false;
        }
        boolean oldState = saveStateAndExpand(m);
        try {
            addTo(m, atoms, 130);
            return true;
        } finally {
            recoverState(m, oldState);
        }
    }

    /**
     * Adds lone pairs next to atoms (A/NH3 and the lone pair is next to N).
     * @param m molecule graph where the lone pairs will be added
     * @param atoms array of atoms next to the lone pairs. Null for all the atoms.
     * @return true if the method were successful
     * @deprecated Use {@code convertImplicitLonePairsToExplicit(MoleculeGraph, MolAtom[])} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean addLonePairs(MoleculeGraph m, MolAtom[] atoms) {
        return convertImplicitLonePairsToExplicit(m, atoms);
    }

    /**
     * Converts explicit lone pairs to implicit form.
     * @param m molecule graph where the lone pairs will be removed
     * @return true if the method were successful
     */
    public static boolean convertExplicitLonePairsToImplicit(MoleculeGraph m) {
        boolean oldState = saveStateAndExpand(m);
        try {
            return removeExplicitLP(m);
        } finally {
            recoverState(m, oldState);
        }
    }

    /**
     * Converts explicit lone pairs to implicit form.
     * @param m molecule graph where the lone pairs will be removed
     * @return true if the method were successful
     * @deprecated Use {@code convertExplicitLonePairsToImplicit(MoleculeGraph)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean removeLonePairs(MoleculeGraph m) {
        return convertExplicitLonePairsToImplicit(m);
    }

    /**
     * Updates molecule dim to 3 if any of its atoms has z coordinate not equals to 0 .
     */
    private static boolean updateDimension(MoleculeGraph molecule) {
        for (MolAtom atom : molecule.atoms()) {
            if (atom.getLocation().z != 0) {
                molecule.setDim(3);
                return true;
            }
        }
        return false;
    }

    /**
     * Indices are computed in the graph union; an atom not in it gets -1, which
     * implicitizeHydrogens treats as foreign.
     */
    private static int[] createAtomIndices(MoleculeGraph molg, MolAtom[] atoms) {
        if (atoms != null) {
            int[] indices = new int[atoms.length];
            MoleculeGraph umol = molg.getGraphUnion();
            for (int i = 0; i < atoms.length; i++) {
                indices[i] = umol.indexOf(atoms[i]);
            }
            return indices;
        }
        return null;
    }

    /**
     * Adds hydrogen atoms to implicit hydrogen positions based on local geometry.
     * @param mol the molecule in which hydrogens will be
     * @param atoms atoms into whose missing hydrogens have to be explicated. Null for all the atoms.
     * @param partialCleanNeeded determines whether partial clean is needed to be invoked.
     * @return true if the method were successful
     */
    private static boolean addHTo(MoleculeGraph mol, MolAtom[] atoms, boolean partialCleanNeeded) {
        MoleculeGraph umol = mol.getGraphUnion();
        if (atoms == null) {
            atoms = umol.getAtomArray();
        }
        int umolAtomCount = umol.getAtomCount();
        // fixed lists every atom that exists before H addition, so partialClean moves only the new
        // Hs; p holds the parities from before addition so they can be applied again.
        int[] fixed = new int[umolAtomCount];
        int[] p = new int[umolAtomCount];
        for (int j = 0; j < umolAtomCount; j++) {
            fixed[j] = j;
            p[j] = umol.getLocalParity(j);
        }
        List<MolAtom> hydrogens = addTo(umol, atoms, 1);
        if (hydrogens.isEmpty()) {
            return true;
        }
        if (partialCleanNeeded) {
            Cleaner.partialClean(umol, 2, fixed, "pf");
        }
        // New H positions in 2D may change the parity derived from wedges, so the recorded
        // parities are applied again.
        if (umol.getDim() < 3) {
            boolean success;
            // In this mode only the heavy atoms that received Hs get their parity set.
            if (mol.isOnlyFirstAtomInStereoCalculation()) {
                int[] atomIndices = findAffectedAtoms(umol, hydrogens);
                int[] parities = new int[atomIndices.length];
                for (int i = 0; i < atomIndices.length; i++) {
                    parities[i] = p[atomIndices[i]];
                }
                success = umol.setLocalParity(atomIndices, parities, true);
            } else {
                int[] parities = new int[umol.getAtomCount()];
                System.arraycopy(p, 0, parities, 0, p.length);
                success = umol.setParity(parities, true);
            }
            // If parity cannot be kept and only the added Hs changed the atom count, those Hs are
            // removed in reverse order, and detached from their sgroups, before false is returned.
            if (!success && umolAtomCount + hydrogens.size() == umol.getAtomCount()) {
                Molecule pmol = getMolecule(mol);
                for (int j = hydrogens.size() - 1; j >= 0; j--) {
                    MolAtom atom = hydrogens.get(j);
                    if (pmol != null) {
                        for (Sgroup sg : pmol.getSgroupArray()) {
                            if (sg.contains(atom)) {
                                if (sg.getType() == 1) {
                                    ((MultipleSgroup) sg).removeRepeatingUnitAtom(atom);
                                }
                                pmol.setSgroupParent(atom, sg, false);
                            }
                        }
                    }
                    umol.removeAtom(atom, 3);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Find the atoms which parities will be affected by the addition of the hydrogen atoms.
     * Only the atoms of hydrogen ligands will change.
     *
     * @param mol  molecule where the hydrogen ligands will be
     * @param hydrogens the list of hydrogen ligands that will be added to the molecule
     *                  their reference atom will be affected
     *
     * @return the list of indexes that belong to atoms the parity of which will be set.
     */
    private static int[] findAffectedAtoms(MoleculeGraph mol, List<MolAtom> hydrogens) {
        if (hydrogens.isEmpty()) {
            return new int[0];
        }
        List<Integer> affectedAtoms = new ArrayList<>();
        for (MolAtom ligand : hydrogens) {
            int index = mol.indexOf(ligand.getLigand(0));
            // Each heavy atom appears once, even if it received several Hs.
            if (!affectedAtoms.contains(index)) {
                affectedAtoms.add(index);
            }
        }
        int[] atomIndices = new int[affectedAtoms.size()];
        for (int i = 0; i < affectedAtoms.size(); i++) {
            atomIndices[i] = affectedAtoms.get(i);
        }
        return atomIndices;
    }

    private static List<MolAtom> addTo(MoleculeGraph mol, MolAtom[] atoms, int hAtno) {
        MoleculeGraph umol = mol.getGraphUnion();
        if (atoms == null) {
            atoms = umol.getAtomArray();
        }
        int dim = umol.getDim();
        int[] hCounts = new int[atoms.length];
        MHCoords3DProp h3Coords = null;
        if (hAtno == 1) {  //explicit H added
            for (int i = 0; i < hCounts.length; i++) {
                MolAtom atom = atoms[i];
                // The valence is checked first so the implicit H count is current; a count of zero
                // is computed again from the valence property minus the bond order sum, for
                // example valence 4 minus twice-sum 6 divided by 2 gives 1.
                atom.valenceCheck();
                hCounts[i] = atom.getImplicitHcount();
                if (hCounts[i] == 0) {
                    hCounts[i] = atom.getValenceProp() - atom.twicesumbonds(true, false) / 2;
                }
            }
            //in 3D, stored H coordinates from the 'mrv_H_3d_coordinates' property are used to position the Hs, if the property is valid
            if (dim == 3) {
                MPropertyContainer props = mol.properties();
                h3Coords = (MHCoords3DProp) props.get("mrv_H_3d_coordinates");
                // A stored coordinate property that is no longer valid for this molecule is
                // ignored, and positions are generated instead.
                if (h3Coords != null && (!props.isValid(h3Coords))) {
                    h3Coords = null;
                }
            }
        } else {  //explicit lonepair added
            hCounts = callLonePairCounter(umol);
        }
        List<MolAtom> list = new ArrayList<MolAtom>();
        Map<MolAtom, DPoint3[]> h3CoordMap = (h3Coords != null) ? h3Coords.getMap(umol) : null;
        for (int i = 0; i < atoms.length; i++) {
            MolAtom atom = atoms[i];
            // Atoms that are themselves of the added kind are skipped, so Hs never get Hs and lone
            // pairs never get lone pairs.
            if (atom.getAtno() != hAtno && hCounts[i] > 0 && isHAdditionPossible(atom)) {
                int k = umol.indexOf(atom);
                list.addAll(addHToAtom(umol, k, hAtno, hCounts[i], h3CoordMap, dim));
            }
        }
        return list;
    }

    private static List<MolAtom> addHToAtom(MoleculeGraph umol, int k, int hAtno, int count, Map<MolAtom, DPoint3[]> h3CoordMap, int dim) {
        List<MolAtom> list = new ArrayList<>();
        MolAtom a = umol.getAtom(k);
        boolean twoOrThreeDim = (dim == 2) || (dim == 3);
        if (count > 0) {
            if (twoOrThreeDim) {
                double hbLen = MolBond.desiredLength(a.getAtno(), 1, 1, dim);
                if (dim == 2) {
                    list.addAll(hydr2d(hAtno, umol, a, count, hbLen));
                } else {
                    boolean restored = false;
                    if (h3CoordMap != null) {
                        DPoint3[] p = h3CoordMap.get(a);
                        if (p != null) {
                            // Stored positions are used only if there are enough for every H
                            // needed; otherwise all Hs are placed by geometry.
                            if (count <= p.length) {
                                list.addAll(hydr3d(umol, a, p, count));
                                restored = true;
                            }
                        }
                    }
                    if (!restored) {
                        list.addAll(hydr3d(hAtno, umol, a, count, hbLen));
                    }
                }
            } else {
                for (int j = 0; j < count; j++) {
                    MolAtom H = new MolAtom(hAtno);
                    addH(a, H, umol);
                    list.add(H);
                }
            }
            // Only H addition clears the implicit count; lone pairs do not change it.
            if (hAtno == 1) {
                a.setImplicitHcount(0);
            }
            a.valenceCheck();
        }
        return list;
    }

    private static int[] callLonePairCounter(MoleculeGraph mol) {
        return new LonePairCounter().getLonePairCount(mol);
    }

    private static void addH(MolAtom a, MolAtom H, MoleculeGraph molg) {
        Molecule mol = getMolecule(molg, a);
        if (!isHAdditionPossible(a)) {
            return;
        }
        molg.add(H);
        // For a selection, the H and its bond are also added to the parent graph, so both graphs
        // hold them.
        if (molg instanceof SelectionMolecule) {
            MoleculeGraph pmol = a.getParent();
            if (pmol != molg) {
                pmol.add(H);
            }
        }
        if (mol != null) {
            for (Sgroup sg : mol.getSgroupArray()) {
                if (sg.contains(a)) {
                    if (sg.getType() == 1) {
                        MultipleSgroup msg = (MultipleSgroup) sg;
                        if (msg.isRepeatingUnitAtom(a)) {
                            msg.addRepeatingUnitAtom(H);
                        }
                    }
                    // The new H joins every sgroup that holds its heavy atom, except sgroups of
                    // type 14; in a type 1 sgroup it becomes a repeating unit atom only if its
                    // heavy atom is one.
                    if (sg.getType() != 14) {
                        mol.setSgroupParent(H, sg, true);
                    }
                }
            }
        }
        MolBond b = new MolBond(a, H);
        if (molg instanceof SelectionMolecule) {
            MoleculeGraph pmol = a.getParent();
            if (pmol != molg) {
                pmol.add(b);
            }
        }
        molg.add(b);
    }

    /**
     * Hs cannot be added to an atom whose parent is not a Molecule, or which is in a
     * multiple sgroup but is not one of its repeating unit atoms.
     *
     * @param a the atom whose Hs must be added
     * @return true if the Hs can be added, false otherwise
     */
    private static boolean isHAdditionPossible(MolAtom a) {
        if (a.getParent() instanceof Molecule) {
            Molecule mol = (Molecule) a.getParent();
            for (Sgroup sg : mol.getSgroupArray()) {
                if (sg.contains(a)) {
                    if (sg.getType() == 1 && !((MultipleSgroup) sg).isRepeatingUnitAtom(a)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * For a non-Molecule graph, the parent of the first atom that has a Molecule parent is used;
     * null if there is none.
     */
    private static Molecule getMolecule(MoleculeGraph m) {
        if (m instanceof Molecule) {
            return (Molecule) m;
        } else {
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom a = m.getAtom(i);
                if (a.getParent() instanceof Molecule) {
                    return (Molecule) a.getParent();
                }
            }
        }
        return null;
    }

    private static Molecule getMolecule(MoleculeGraph m, MolAtom a) {
        if (m instanceof Molecule) {
            return (Molecule) m;
        } else if (a.getParent() instanceof Molecule) {
            return (Molecule) a.getParent();
        }
        return null;
    }

    /**
     * Implicitizes the implicitizable hydrogen atoms in a molecule graph, keeping the valence
     * of their neighbours and restoring the parities. In 3D the removed H coordinates are stored
     * in the 'mrv_H_3d_coordinates' property.
     *
     * @param mol   the molecule
     * @param atoms the array of hydrogen atoms to be removed
     * @param f     flags to decide which hydrogens to remove
     * @param check if true, throw RuntimeException for implicitizable atoms not in the molecule graph
     * @return false if the parities could not be set
     */
    private static boolean implicitizeHydrogens(MoleculeGraph mol, MolAtom[] atoms, int f, boolean check) {
        MoleculeGraph umol = mol.getGraphUnion();
        MolAtom[] allAtoms = umol.getAtomArray();
        MPropertyContainer molProps = mol.properties();
        Map<MolAtom, DPoint3[]> hCoord3dMap = null;
        MHCoords3DProp oldHCoord3dProp = (MHCoords3DProp) molProps.get("mrv_H_3d_coordinates");
        if (oldHCoord3dProp != null && molProps.isValid(oldHCoord3dProp)) {
            hCoord3dMap = oldHCoord3dProp.getMap(umol);
        }
        int[] parities = new int[allAtoms.length];
        MolBond[] removedWedge = new MolBond[allAtoms.length];
        MolAtom[] removedNode = new MolAtom[allAtoms.length];
        for (int i = 0; i < allAtoms.length; i++) {
            parities[i] = umol.getLocalParity(i);
        }
        //flags for removeAtom
        int removeFlags = -163;
        int removed = 0;
        int dim = mol.getDim();
        // connection table, only needed in 2D
        int[][] ctab = dim == 2 ? umol.getCtab() : null;
        // Need to keep track of H positionings in 3D for re-adding at the end
        List<MolAtom> hCoords = dim == 3 ? new ArrayList<>() : null;
        if (atoms == null) {
            atoms = allAtoms;
        }
        int[] atomIndices = createAtomIndices(umol, atoms);
        boolean[] isImplicitizableH = new boolean[atoms.length]; // isImplicitizableH check is costly so call once
        // Atoms are visited from the last index down, so removing an atom does not shift the
        // indices of atoms still to be visited.
        for (int j = atoms.length - 1; j >= 0; j--) {
            isImplicitizableH[j] = atoms[j].isImplicitizableH(f);
        }
        BitSet removedHFrom2dTh = new BitSet(umol.getAtomCount());
        for (int j = atoms.length - 1; j >= 0; j--) {
            if (atomIndices[j] == -1) {
                if (check && isImplicitizableH[j]) throw new RuntimeException("Atom " + j + " in atom array does not belong to molecule.");
            } else if (isImplicitizableH[j]) {
                MolAtom h = atoms[j];
                // When atoms is allAtoms, j is the current index because every removal so far was
                // at a higher index; any other array needs a fresh lookup after each removal.
                int i = atoms == allAtoms ? j : umol.indexOf(h);    // if atoms is allAtoms then the index of referenced atom is j, otherwise it must be computed
                // removedNode is indexed by the atom's position before any removal, so it lines up
                // with parities and allAtoms when kept atoms are compacted later.
                removedNode[atomIndices[j]] = h;
                if (h.getBondCount() == 0) {
                    removeAtom(umol, i, removeFlags);   // lone H
                } else {
                    MolAtom a2 = h.getLigand(0);    // H only has one bond
                    int valence = a2.getValence();
                    if (dim == 2) {
                        if (isAllenicEndpoint(a2)) {
                            MolBond hBond = h.getBond(0);
                            int bondFlag = hBond.getFlags();
                            // A wedge on the removed H of an allene endpoint would be lost, so it
                            // is moved to the other single bond of that endpoint with the
                            // direction flipped: 0x10 becomes 0x20, 0x20 becomes 0x10, and
                            // anything else becomes 0x30.
                            if ((bondFlag & MolBond.STEREO1_MASK) != 0) {
                                MolBond otherSingleBond = getOtherSingleAllenicBond(a2, hBond);
                                // The wedge is only moved when the other single bond carries no
                                // stereo flags of its own, so an existing wedge is never
                                // overwritten.
                                if (otherSingleBond != null && ((otherSingleBond.getFlags() & MolBond.STEREO1_MASK) == 0)) {
                                    int flag = otherSingleBond.getFlags();
                                    if ((bondFlag & MolBond.STEREO1_MASK) == MolBond.UP) {
                                        flag &= ~MolBond.STEREO1_MASK;
                                        flag |= MolBond.DOWN;
                                    } else if ((bondFlag & MolBond.STEREO1_MASK) == MolBond.DOWN) {
                                        flag &= ~MolBond.STEREO1_MASK;
                                        flag |= MolBond.UP;
                                    } else {
                                        flag |= MolBond.WIGGLY;
                                    }
                                    otherSingleBond.setFlags(flag);
                                }
                            }
                        } else {
                            // ctab was built before any removal, so it is indexed by original
                            // position; the heavy neighbour is marked for a parity reset in the 2D
                            // pass below.
                            removedHFrom2dTh.set(ctab[atomIndices[j]][0]);
                        }
                    }
                    MolBond bond = h.getBond(0);
                    removedWedge[i] = bond;
                    MolAtom a1 = null;
                    MolAtom a4 = null;
                    MolBond otherBond = null;   // first other bond of a2 with cis/trans information
                    MolBond cisTransBond = null; // if a2 has stereo object, this needs update
                    int stereo2 = 0; // stereo object value, new value
                    // In 0D a cis/trans flag on a neighbouring double bond may be stated relative
                    // to this H; if the H is one of its reference atoms, the flag is inverted so
                    // it stays true relative to the remaining ligand.
                    if (dim == 0 && a2.getBondCount() == 3) {
                        // Find the cis/trans situation
                        for (int k = 0; k < a2.getBondCount() && otherBond == null; k++) {
                            MolBond b = a2.getBond(k);
                            if (b != bond) {
                                stereo2 = b.getFlags() & MolBond.STEREO2_MASK;
                                int x = (stereo2 & MolBond.CIS_TRANS);
                                MolAtom a3 = b.getOtherAtom(a2);
                                if (x != 0 && a3 != null) {
                                    if (a3.getBondCount() >= 2) {
                                        otherBond = b;
                                        a1 = b.getCTAtom1();
                                        a4 = b.getCTAtom4();
                                        if (a1 == h || a4 == h) { //h is not in db, stereo needs to be inverted
                                            stereo2 = (stereo2 ^ MolBond.CIS_TRANS);
                                            cisTransBond = otherBond;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A removed H with the 0x30 flag value 48 on a three-bond centre makes the
                    // double bond on that centre unspecified in cis/trans (value 192).
                    if ((bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY) {
                        if (a2.getBondCount() == 3) {
                            // find a double bond and remember it
                            for (int k = 0; k < a2.getBondCount(); k++) {
                                MolBond b = a2.getBond(k);
                                if (b != bond && b.getType() == MolBond.DOUBLE) {
                                    stereo2 = MolBond.CIS_TRANS;
                                    cisTransBond = b;
                                    break;
                                }
                            }
                        }
                    }
                    if (hCoords != null) {
                        hCoords.add(a2);
                        hCoords.add(h);
                    }
                    // The implicit H count and valence error are saved before removal and set
                    // again after it, so that removing the explicit H is balanced by one more
                    // implicit H.
                    int oldH = a2.getImplicitHcount();
                    boolean oldValenceError = a2.hasValenceError();
                    removeAtom(umol, i, removeFlags);
                    a2.setImplicitHcount(oldH + 1);
                    a2.setValenceError(oldValenceError);
                    if (cisTransBond != null) {
                        cisTransBond.setStereo2Flags(cisTransBond.getCTAtom1(), cisTransBond.getCTAtom4(), stereo2);
                    }
                    // If removing the H changed the computed valence of a real element (atno up to
                    // 118), the old valence is restored as a property.
                    if (!oldValenceError) {
                        a2.valenceCheck();
                        if (a2.getValence() != valence && a2.getAtno() <= 118) {
                            // removing an atom changes the valence, this is not desired.
                            a2.setValenceProp(valence);
                            a2.valenceCheck();
                        }
                    }
                }
                removed++;
            }
        }
        boolean ret = true;
        // In 2D and 0D the parities recorded before removal are applied again to the reduced
        // graph; 3D carries stereo in its coordinates.
        if (dim < 3) { //for 2D and 0D
            boolean success = true;
            if (umol.isOnlyFirstAtomInStereoCalculation()) {
                int count = removedHFrom2dTh.cardinality();
                int[] p = new int[count];
                int[] indexes = new int[count];
                int n = 0;
                int c = 0;
                // c counts surviving atoms, so for a kept atom with original index i, c is its new
                // index; for example, if atoms 1 and 3 of 0 to 4 were removed, original 4 becomes
                // 2.
                for (int i = 0; i < allAtoms.length; i++) {
                    if (removedNode[i] == null) {
                        if (removedHFrom2dTh.get(i)) {
                            indexes[n] = c;
                            MolAtom a = umol.getAtom(c);
                            // With fewer than three bonds left the centre can have no parity; with
                            // exactly three, a parity now computed from geometry takes precedence
                            // over the stored one.
                            if (a.getBondCount() < 3) {
                                parities[i] = 0;
                            } else if (a.getBondCount() == 3) {
                                int localParity = umol.getLocalParity(c);
                                if (localParity != 0) {
                                    parities[i] = localParity;
                                }
                            }
                            p[n] = parities[i];
                            n++;
                        }
                        c++;
                    }
                }
                if (dim == 2) {
                    return calculateParity(umol, removedWedge, p, indexes);
                } else {
                    success = umol.setLocalParity(indexes, p, true);
                }
            } else {
                // p has one entry per surviving atom, in original order, matching the compacted
                // indices of umol.
                int[] p = new int[allAtoms.length - removed];
                int n = 0;
                for (int i = 0; i < allAtoms.length; i++) {
                    if (removedNode[i] == null) {
                        p[n++] = parities[i];
                    }
                }
                // With flag 2 set, atoms left with fewer than three bonds get no parity.
                if ((f & 2) != 0) {
                    for (int i = umol.getAtomCount() - 1; i >= 0; i--) {
                        MolAtom a = umol.getAtom(i);
                        if (a.getBondCount() < 3) {
                            p[i] = 0;
                        }
                    }
                }
                success = umol.setParity(p, true);    // propagate error, if the None state was set for some non-trivial reason
            }
            // If parity cannot be set, every removed atom and its bond are added back; the atom
            // order and the implicit H counts already changed are not restored.
            if (!success) {
                // restore input
                for (int i = 0; i < allAtoms.length; i++) {
                    MolAtom a = removedNode[i];
                    if (a != null) {
                        umol.add(removedNode[i]);
                    }
                    MolBond b = removedWedge[i];
                    if (b != null) {
                        umol.add(b);
                    }
                }
                ret = false;
            }
        }
        if (hCoords != null && !hCoords.isEmpty()) {
            // update H 3D coords property if it exists, or create one
            if (hCoord3dMap == null) {
                hCoord3dMap = new HashMap<MolAtom, DPoint3[]>();
            }
            // hCoords holds pairs (heavy atom, removed H), so it is walked in steps of two.
            for (int i = 0; i < hCoords.size(); i += 2) {
                MolAtom a = hCoords.get(i); //heavy atom
                MolAtom h = hCoords.get(i + 1);
                Object o = hCoord3dMap.get(a);
                DPoint3[] harr;
                // Each heavy atom's coordinate array grows by one for every H removed from it, so
                // a later H addition in 3D can restore up to that many positions.
                if (o == null) {
                    harr = new DPoint3[1];
                    harr[0] = h.getLocation();
                } else {
                    DPoint3[] harr0 = (DPoint3[]) o;
                    harr = new DPoint3[harr0.length + 1];
                    System.arraycopy(harr0, 0, harr, 0, harr0.length);
                    harr[harr0.length] = h.getLocation();
                }
                hCoord3dMap.put(a, harr);
            }
            molProps.set("mrv_H_3d_coordinates", new MHCoords3DProp(hCoord3dMap, umol));
        }
        return ret;
    }

    /*
     * Sets the parities on a partial set of atoms.
     * 
     * @param mol the molecule to calculate the parity on. The parity is propagated through the entire molecule
     * @param removedWedges bonds that have been removed before parity calculation
     * @param parities array that holds parity values
     * @param atomIndices indexes of atoms where the parity must be set
     * @return true if the parity is set successfully, false otherwise
     */
    private static boolean calculateParity(MoleculeGraph mol, MolBond[] removedWedges, int[] parities, int[] atomIndices) {
        // When the parity cannot be set, each atom whose parity differs gets back its one removed
        // H with its bond.
        if (!mol.setLocalParity(atomIndices, parities, true)) {
            // restore the removed wedge of the atoms which parities cannot be set
            for (int i = 0; i < atomIndices.length; i++) {
                if (mol.getLocalParity(atomIndices[i]) != parities[i]) {
                    MolAtom atom = mol.getAtom(atomIndices[i]);
                    restoreHydrogens(mol, removedWedges, atom);
                }
            }
            return false;
        }
        return true;
    }

    private static void restoreHydrogens(MoleculeGraph mol, MolBond[] removedWedges, MolAtom atom) {
        List<MolAtom> atoms = new ArrayList<>();
        List<MolBond> bonds = new ArrayList<>();
        for (MolBond bond : removedWedges) {
            if (bond != null && bond.getAtom1() == atom) {
                atoms.add(bond.getAtom2());
                bonds.add(bond);
            } else if (bond != null && bond.getAtom2() == atom) {
                atoms.add(bond.getAtom1());
                bonds.add(bond);
            }
        }
        // An H is restored only when exactly one removed bond belonged to the atom, since a single
        // restored H makes the result clear.
        if (atoms.size() == 1) {
            mol.add(atoms.get(0));
            mol.add(bonds.get(0));
        }
    }

    private static MolBond getOtherSingleAllenicBond(MolAtom a, MolBond bond) {
        MolBond otherBond = null;
        int doubleBondCount = 0;
        int singleBondCount = 0;
        int bondCount = a.getBondCount();
        for (int i = 0; i < bondCount; i++) {
            MolBond b = a.getBond(i);
            int bondType = b.getType();
            if (bondType == MolBond.DOUBLE) {
                doubleBondCount++;
            } else if (bondType == MolBond.SINGLE) {
                singleBondCount++;
                if (b != bond) {
                    otherBond = b;
                }
            }
        }
        // An allene endpoint has fewer than four bonds, one double bond and one or two single
        // bonds.
        if (bondCount < 4 && doubleBondCount == 1 && (singleBondCount == 1 || singleBondCount == 2)) {
            return otherBond;
        }
        return null;
    }

    private static boolean isAllenicEndpoint(MolAtom a) {
        int doubleBondCount = 0;
        int singleBondCount = 0;
        int bondCount = a.getBondCount();
        for (int i = 0; i < bondCount; i++) {
            MolBond b = a.getBond(i);
            int bondType = b.getType();
            if (bondType == MolBond.DOUBLE) {
                doubleBondCount++;
            } else if (bondType == MolBond.SINGLE) {
                singleBondCount++;
            }
        }
        return (bondCount < 4 && doubleBondCount == 1 && (singleBondCount == 1 || singleBondCount == 2));
    }

    private static void removeAtom(MoleculeGraph mol, int i, int rmFlags) {
        // For a selection, the bonds are removed from the selection and the atom from its parent
        // before the atom is removed from the selection.
        if (mol instanceof SelectionMolecule) {
            MolAtom a = mol.getAtom(i);
            MoleculeGraph pmol = a.getParent();
            for (int j = a.getBondCount() - 1; j >= 0; j--) {
                mol.removeBond(a.getBond(j));
            }
            pmol.removeAtom(a, rmFlags);
        }
        mol.removeAtom(i, rmFlags);
    }

    private static boolean removeExplicitLP(MoleculeGraph mol) {
        MoleculeGraph umol = mol.getGraphUnion();
        boolean success = true;
        MolAtom[] atoms = umol.getAtomArray();
        int[] parities = new int[atoms.length];
        MolBond[] removedWedge = new MolBond[atoms.length];
        MolAtom[] removedNode = new MolAtom[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            parities[i] = umol.getParity(i);
        }
        int removed = 0;
        // lone pairs do not have valenceErrors, their neighbours lose their valence errors, if any.
        List<MolAtom> toCheck = new ArrayList<>();
        // Visiting from the end keeps the lower indices still to be visited valid while lone pairs
        // are removed.
        for (int i = atoms.length - 1; i >= 0; i--) {
            MolAtom lp = atoms[i];
            if (lp.getAtno() == 130) {
                for (int j = 0; j < lp.getBondCount(); j++) {
                    MolAtom a = lp.getLigand(j);
                    if (a.getAtno() != 130) {
                        toCheck.add(a);
                    }
                }
                removedNode[i] = lp;
                removedWedge[i] = lp.getBondCount() > 0 ? lp.getBond(0) : null;
                removeAtom(lp, umol);
                removed++;
            }
        }
        for (MolAtom a : toCheck) {
            a.valenceCheck();
        }
        int[] p = new int[atoms.length - removed];
        int n = 0;
        for (int i = 0; i < atoms.length; i++) {
            if (removedNode[i] == null) {
                p[n++] = parities[i];
            }
        }
        // only in 2d and 0d
        if (umol.getDim() < 3) {
            if (!umol.setParity(p)) { // restore input
                for (int i = 0; i < atoms.length; i++) {
                    MolAtom a = removedNode[i];
                    if (a != null) {
                        umol.add(removedNode[i]);
                    }
                    MolBond b = removedWedge[i];
                    if (b != null) {
                        umol.add(b);
                    }
                }
                success = false;
            }
        }
        return success;
    }

    private static void removeAtom(MolAtom h, MoleculeGraph mol) {
        if (mol instanceof SelectionMolecule) {
            MoleculeGraph pmol = h.getParent();
            if (pmol != null) {
                pmol.removeAtom(h);
            }
        }
        mol.removeAtom(h);
    }

    private static List<MolAtom> hydr2d(int hAtno, MoleculeGraph mol, MolAtom a, int hCount, double hbLen) {
        List<MolAtom> list = new ArrayList<>();
        double[] angles = AtomBranchCoords.branchAngles2d(a, hCount);
        double phi0 = angles[0];
        double dphi = angles[1];
        MolBond b = null;
        MolBond hb = null;
        int s = 0;
        for (int k = 1; k <= hCount; k++) {
            // The k-th H is placed at phi0 + k*dphi, at bond length hbLen, in the plane of its
            // atom.
            double phi = phi0 + k * dphi;
            double x = a.getX() + hbLen * Math.cos(phi);
            double y = a.getY() + hbLen * Math.sin(phi);
            double z = a.getZ();
            if (k == 1) { //check whether extra stereo is needed and put it
                b = getDoubleBondTo(a);
                if (b != null) {
                    if (mol.indexOf(b) >= 0) {
                        //stereo objects are only in reference molecule graphs
                        s = mol.getStereo2(b, b.getCTAtom1(), b.getCTAtom4());
                    }
                }
            }
            MolAtom H = new MolAtom(hAtno, x, y, z);
            addH(a, H, mol);
            list.add(H);
            if (k == 1) { //this is needed later
                hb = H.getBond(0);
            }
        }
        // When the double bond at the atom has no stored cis/trans value but can be cis/trans, the
        // first new H bond gets the flag value 48.
        if (b != null && s == 0) {
            if (mol.indexOf(b) >= 0) {
                //stereo objects are only in reference molecule graphs
                if (mol.canBeCT(mol.indexOf(b.getAtom1()), mol.indexOf(b.getAtom2()))) {
                    hb.setFlags(MolBond.WIGGLY, MolBond.STEREO1_MASK);
                }
            }
        }
        return list;
    }

    static List<MolAtom> hydr3d(int hAtno, MoleculeGraph mol, MolAtom a, int hCount, double hbLen) {
        List<MolAtom> list = new ArrayList<>();
        int nb = a.getBondCount();
        // No more than four bonds in total are placed; with one non-triple bond and one H, the
        // position is taken from a three-branch layout, giving a trigonal angle.
        if (nb + hCount > 4) {
            hCount = 4 - nb; //should put warning that it's really an error
        }
        if (hCount < 1) {
            return list;
        }
        DPoint3[] X = AtomBranchCoords.branchCoords3d(a, (nb == 1 && hCount == 1 && a.getBond(0).getType() != BondType.TRIPLE.ordinal()) ? 3 : hCount, hbLen);
        for (int i = 0; i < hCount; i++) {
            MolAtom H = new MolAtom(hAtno, X[i].x, X[i].y, X[i].z);
            addH(a, H, mol);
            list.add(H);
        }
        return list;
    }

    /**
     * Restores (explicit) hydrogens to the given atom based on the H 3D coords property.
     *
     * @param mol      the molecule the atom belongs to
     * @param a        the atom
     * @param points   the coordinates of hydrogen atoms to be restored
     * @param hCount   the number of hydrogens to be added
     * @return the list of added hydrogens, a subset of points
     */
    private static List<MolAtom> hydr3d(MoleculeGraph mol, MolAtom a, DPoint3[] points, int hCount) {
        List<MolAtom> list = new ArrayList<>();
        for (int i = 0; i < hCount; i++) {
            DPoint3 p = points[i];
            MolAtom H = new MolAtom(1, p.x, p.y, p.z);
            addH(a, H, mol);
            list.add(H);
        }
        return list;
    }

    static MolBond getDoubleBondTo(MolAtom a) {
        int l = a.getBondCount();
        for (int i = 0; i < l; i++) {
            MolBond b = a.getBond(i);
            if (b.getType() == MolBond.DOUBLE) {
                return b;
            }
        }
        return null;
    }

    /**
     * Temporarily converts hydrogens outside of abbreviation groups, bonded by crossing bonds,
     * to pseudo atoms.
     */
    private static List<MolAtom> convertAbbrevHToPseudo(Molecule m) {
        List<MolAtom> changed = new ArrayList<>();
        int sgroupCount = m.getSgroupCount();
        for (int i = 0; i < sgroupCount; i++) {
            Sgroup sg = m.getSgroup(i);
            if (sg.getType() == 0) {
                MolBond[] crossingBonds = sg.findCrossingBonds();
                for (MolBond mb : crossingBonds) {
                    MolAtom atom1 = mb.getAtom1();
                    // Only the outer end of a crossing bond is converted, and only if it is an H
                    // that is not in the abbreviation.
                    if (atom1.getAtno() == 1 && !sg.hasAtom(atom1)) {
                        changed.add(atom1);
                        atom1.setAtno(136);
                    } else {
                        MolAtom atom2 = mb.getAtom2();
                        if (atom2.getAtno() == 1 && !sg.hasAtom(atom2)) {
                            changed.add(atom2);
                            atom2.setAtno(136);
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Temporarily converts hydrogens which are the only atom of an sgroup to pseudo atoms.
     */
    private static List<MolAtom> convertSgroupHToPseudo(Molecule m) {
        List<MolAtom> changed = new ArrayList<>();
        int sgroupCount = m.getSgroupCount();
        for (int i = 0; i < sgroupCount; i++) {
            Sgroup sg = m.getSgroup(i);
            if (sg.getAtomCount() == 1) {
                MolAtom ma = sg.getAtom(0);
                if (ma.getAtno() == 1) {
                    ma.setAtno(136);
                    changed.add(ma);
                }
            }
        }
        return changed;
    }

    /**
     * Temporarily converts hydrogens outside of an sgroup (except sgroup types 0 and 10),
     * bonded to its atoms, to pseudo atoms.
     */
    private static List<MolAtom> convertPolymerEndHtoPseudo(Molecule m) {
        List<MolAtom> changed = new ArrayList<>();
        int sgroupCount = m.getSgroupCount();
        for (int i = 0; i < sgroupCount; i++) {
            Sgroup sg = m.getSgroup(i);
            // Sgroups of type 0 and 10 are excluded; Hs bonded from outside any other sgroup are
            // protected.
            if (!(sg.getType() == 0 || sg.getType() == 10)) {
                for (int j = sg.getAtomCount() - 1; j >= 0; j--) {
                    MolAtom a = sg.getAtom(j);
                    for (int k = a.getBondCount() - 1; k >= 0; k--) {
                        MolAtom ligand = a.getLigand(k);
                        if (ligand.getAtno() == 1 && !sg.contains(ligand)) {
                            ligand.setAtno(136);
                            changed.add(ligand);
                        }
                    }
                }
            }
        }
        return changed;
    }

    private static List<MolAtom> convertBridgeheadConnectedHtoPseudo(Molecule m, boolean  removeWedge) {
        List<MolAtom> changed = new ArrayList<>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom current = m.getAtom(i);
            if (current.getAtno() == 1) {
                for (int j = 0; j < current.getBondCount(); j++) {
                    if (TopologyUtil.isBridgeHeadAtom(m, m.indexOf(current.getLigand(j))) && (!removeWedge || m.getLocalParity(m.indexOf(current.getLigand(j))) == 0)) {
                        current.setAtno(136);
                        changed.add(current);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Checks whether the given atom is a bridgehead atom.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean isBridgeHeadAtom(MoleculeGraph mol, int atom) {
        return TopologyUtil.isBridgeHeadAtom(mol, atom);
    }

    /**
     * Returns an array, where each element shows whether the corresponding atom in the atom array can be implicitized under the given conditions.
     * @param m the molecule
     * @param flags the flag which defines the hydrogen to be considered implicitizable. Options for flag is listed in {@link Hydrogenize#convertExplicitHToImplicit(MoleculeGraph, int)}
     * @return the array
     */
    public static boolean[] getImplicitizableHList(Molecule m, int flags) {
        boolean[] result = new boolean[m.getAtomCount()];
        List<MolAtom> changed = new ArrayList<>();
        if ((flags & 0x100) == 0) {
            changed.addAll(Hydrogenize.convertPolymerEndHtoPseudo(m));
        }
        if ((flags & 0x200) == 0) {
            changed.addAll(Hydrogenize.convertAbbrevHToPseudo(m));
        }
        if ((flags & 0x800) == 0) {
            changed.addAll(Hydrogenize.convertSgroupHToPseudo(m));
        }
        if ((flags & 0x1000) == 0) {
            boolean b = ((flags & 0x20) == 32);
            changed.addAll(convertBridgeheadConnectedHtoPseudo(m, b));
        }
        // The protected Hs are still atno 136 here, so they are reported as not implicitizable;
        // their atno is set back afterwards.
        for (int i = 0; i < m.getAtomCount(); i++) {
            result[i] = m.getAtom(i).isImplicitizableH(flags);
        }
        for(MolAtom ma : changed) {
            ma.setAtno(1);
        }
        return result;
    }
}
