/*
 * Builds the data behind CIP priority trees for one molecule. At construction it records the
 * stereo-active atoms and computes graph invariants and SSSR ring information. It then fills a
 * DigraphMolecule builder with duplicate phantoms for double and triple bonds and with
 * averaged-weight phantoms for aromatic and fused rings, marking symmetric ring atoms and
 * removable non-ring bonds along the way. Afterwards getRoot starts a CIPObject tree at a
 * stereo-active atom, and next expands one node at a time; the routes map turns a revisit of an
 * atom on the current path into a childless phantom. Descriptors registered through setTetrahedral
 * and setCisTrans are attached as nodes are created, and the static helpers expand a whole tree
 * and re-root a copy of it at a chosen node.
 */
package beldetia.calculations.cip;

import beldetia.common.util.ArrayTools;
import beldetia.core.calculations.BondClassifier;
import beldetia.struc.BondType;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CisTransStereoIUPACDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DigraphConstructor {

    /**
     * The molecule given to the constructor, used for every atom and bond lookup; its valence
     * check is run once and then switched off during initialization.
     */
    private final MoleculeGraph molecule;

    private final DigraphMolecule digraphMolecule;
    private final DigraphMolecule.DigraphMoleculeBuilder digraphMoleculeBuilder;
    /**
     * Path of atom indexes from the root down to each node's parent, keyed by node. getRoot seeds
     * each root ligand with the root index, and next extends the parent's path by the parent's own
     * index, so a ligand already on that path is a ring closure.
     */
    final Map<CIPObject, int[]> routes = new HashMap<>();
    private final Collection<CIPStereoDescriptorIface> descriptors;
    private final BondClassifier bondClassifier;
    /**
     * Graph invariant per atom index, filled by setModifiedGrinv before any symmetry test reads
     * it.
     */
    private int[] grinv; 

    private final Map<Integer, TetrahedralStereoIUPACDescriptor> tetrahedralDescriptors = new HashMap<>();
    private final Map<Integer, CisTransStereoIUPACDescriptor> cistransStereoDescriptors = new HashMap<>();

    /**
     * Atoms of any SSSR ring or fused hull, set as a side effect of getRingAtomIndexes;
     * handleNotRingBonds reads it, so ring atom lists must be built first.
     */
    private final BitSet ringAtoms = new BitSet();
    /**
     * The caller's set of flagged double bonds by bond index; initialization clears the bits of
     * bonds outside the SSSR, so the caller's set is changed too.
     */
    private final BitSet ringDoubleBonds;
    /**
     * Single bonds outside the SSSR that join two ring atoms, neither of them stereo-active;
     * isDetachablePart consults it.
     */
    private final BitSet removableBonds;
    /**
     * Ring atoms whose two neighbours on the cycle have equal graph invariants.
     */
    private final BitSet symmetricRingAtoms;
    private final BitSet stereoActiveAtoms = new BitSet();

    /**
     * Highest value ever passed to setCalculationCount; it never decreases.
     */
    private int maxCalculationCount = 0;

    DigraphConstructor(MoleculeGraph clonedMolecule,
                       Collection<CIPStereoDescriptorIface> descriptors,
                       BitSet doubleBonds) {
        this.molecule = clonedMolecule;
        this.descriptors = descriptors;
        this.ringDoubleBonds = doubleBonds;
        this.symmetricRingAtoms = new BitSet(molecule.getAtomCount());
        this.removableBonds = new BitSet(molecule.getBondCount());

        // The builder must exist before initialization, which adds every phantom to it.
        // findActiveAtoms runs first because handleNotRingBonds needs stereoActiveAtoms, and build
        // is called only once all phantoms are in place.
        this.digraphMoleculeBuilder = DigraphMolecule.builder(clonedMolecule);
        findActiveAtoms();
        initializeWithoutClone();
        this.digraphMolecule = digraphMoleculeBuilder.build();

        this.bondClassifier = new BondClassifier(this.molecule);
    }

    /**
     * Find and mark the stereo active atoms of the molecule
     */
    private void findActiveAtoms() {
        for (CIPStereoDescriptorIface descriptor : descriptors) {
            for (StereoActivePart activePart : descriptor.getStereoActiveParts()) {
                // An atom named by several descriptors is simply set again.
                stereoActiveAtoms.set(activePart.getStereoActiveAtom());
            }
        }
    }

    /**
     * Create the root of the CIPObject tree for the given stereo part and return it
     *
     * @param stereoPart The part of the molecule from which the CIPObject tree will be constructed
     * @return The root of the CIPObject tree
     */
    public CIPObject getRoot(StereoActivePart stereoPart) {
        int stereoActiveAtomIndex = stereoPart.getStereoActiveAtom();
        CIPObject root = new CIPObject(stereoActiveAtomIndex);
        // Descriptor maps are keyed by atom index; an index with no entry yields null, so the
        // object gets no descriptor of that kind.
        root.setTHDescriptor(tetrahedralDescriptors.get(stereoActiveAtomIndex));
        root.setCTDescriptor(cistransStereoDescriptors.get(stereoActiveAtomIndex));

        MolAtom stereoActiveAtom = molecule.getAtom(stereoActiveAtomIndex);
        root.setWeight(stereoActiveAtom.getAtno());
        setSymmetricRingInformation(root);
        // The ligand atoms have to be set in the StereoActivePart object correctly,
        // the stereo activeAtomPart contains only those atoms,
        // which are significant to determine the stereo descriptor
        int[] ligandIndexes = stereoPart.getLigands();
        for (int i = 0; i < ligandIndexes.length; i++) {
            int ligandIndex = ligandIndexes[i];
            CIPObject ligand = digraphMolecule.getObject(ligandIndex);
            ligand.setTHDescriptor(tetrahedralDescriptors.get(ligandIndex));
            ligand.setCTDescriptor(cistransStereoDescriptors.get(ligandIndex));
            // The i-th ligand is paired with the atom's i-th bond, so the ligand order must follow
            // the atom's bond order. Any ligand reached through a double bond flags the root as a
            // chiral sulfoxide, which later makes getLigands drop the root's copy under that
            // ligand.
            if (stereoActiveAtom.getBond(i).getBondType() == BondType.DOUBLE) {
                root.setChiralSulfoxide(true);
            }
            root.addChild(ligand);
            setDescriptors(ligand);
            setSymmetricRingInformation(ligand);
            // Root ligands get a route holding just the root index, the base that next extends.
            routes.put(ligand, new int[]{stereoActiveAtomIndex});
        }

        return root;
    }

    /**
     * Builds the filtered ligand array only to test for emptiness. A phantom has none, and any
     * other object must have a parent, since getLigands reads it.
     */
    public boolean hasNext(CIPObject object) {
        return getLigands(object).length != 0;
    }

    /**
     * Children that are already attached are returned as they are, so a node is never rebuilt and
     * keeps its earlier descriptors. Otherwise the filtered ligands become its children.
     */
    public CIPObject[] next(CIPObject object) {
        CIPObject[] nextObjects;
        if (object.getChildCount() > 0) {
            nextObjects = object.getChildren();
        } else {
            CIPObject[] ligandObjects;
            if ((ligandObjects = getLigands(object)).length != 0) {
                nextObjects = new CIPObject[ligandObjects.length];
                int index = 0;
                for (CIPObject ligand : ligandObjects) {
                    int ligandIndex = ligand.getIndex();
                    ligand.setTHDescriptor(tetrahedralDescriptors.get(ligandIndex));
                    ligand.setCTDescriptor(cistransStereoDescriptors.get(ligandIndex));

                    // Example: in cyclopropane rooted at atom 0, child 1 has route [0] and its
                    // child 2 has route [0, 1]. Atom 2's ligand 0 is not its parent but is on that
                    // route, so it becomes a phantom and ends the branch.
                    if (ArrayTools.contains(routes.get(object), ligandIndex)) {
                        ligand.setPhantom(true);
                    }

                    setDescriptors(ligand);
                    setSymmetricRingInformation(ligand);

                    // The child's route is the parent's route plus the parent's index; it is
                    // stored for phantoms as well, although getLigands never expands them.
                    routes.put(ligand, ArrayTools.add(routes.get(object), object.getIndex()));
                    object.addChild(ligand);
                    nextObjects[index++] = ligand;
                }
            } else {
                nextObjects = new CIPObject[0];
            }
        }
        return nextObjects;
    }

    /**
     * True only for a single, non-ring bond between two atoms of the molecule whose parent atom
     * carries no aromatic bond. Null objects and indexes not below the atom count give false
     * before any atom lookup.
     */
    boolean isRotatableSingleBond(CIPObject parent, CIPObject ligand) {

        if (parent == null || ligand == null) {
            return false;
        }
        if (parent.getIndex() >= molecule.getAtomCount() ||
                ligand.getIndex() >= molecule.getAtomCount()) {
            return false;
        }
        if (bondClassifier.isRingBond(parent.getIndex(), ligand.getIndex())) {
            return false;
        }
        // Any aromatic bond on the parent rules the pair out, not only an aromatic bond to this
        // ligand.
        if (molecule.getAtom(parent.getIndex())
                .bonds()
                .stream()
                .anyMatch(b -> b.getBondType() == BondType.AROMATIC))
        {
            return false;
        }
        MolBond bond = molecule.getAtom(parent.getIndex())
                .getBondTo(molecule.getAtom(ligand.getIndex()));
        if (bond.getBondType() != BondType.SINGLE) {
            return false;
        }
        return true;
    }

    /**
     * Return all non-hydrogen ligands of the given <i>object</i>.
     *
     * @param object The given CIPObject to search ligands for it
     * @return All non-hydrogen ligands of the given <i>object</i>
     */
    private CIPObject[] getLigands(CIPObject object) {

        // Phantom objects are leaves and are never expanded.
        if (object.isPhantom()) {
            return new CIPObject[0];
        }

        int parentIndex = object.getParent().getIndex();
        int[] ligandIndexes = digraphMolecule.getLigands(object.getIndex());

        CIPObject[] directedLigands = new CIPObject[ligandIndexes.length];
        int index = 0;
        // Filters, in order: the parent itself, the root's copy in the chiral sulfoxide case,
        // removable bonds inside symmetric rings, and then hydrogens. The loop position doubles as
        // the bond position passed to isDetachablePart.
        for (int bondIndex = 0; bondIndex < ligandIndexes.length; bondIndex++) {
            int ligandIndex = ligandIndexes[bondIndex];
            if (ligandIndex != parentIndex && !isChiralSulfoxid(object, parentIndex, ligandIndex) &&
                    !isDetachablePart(object, bondIndex)) {
                CIPObject ligand = digraphMolecule.getObject(ligandIndex);
                if (!isHydrogen(ligand)) {
                    directedLigands[index++] = ligand;
                }
            }
        }

        // Trims the over-allocated array to the kept count; if nothing is kept the result is
        // empty.
        return Arrays.copyOf(directedLigands, index);
    }

    /**
     * True only when the parent was flagged by getRoot, the ligand is a copy of the parent atom,
     * and the parent passes isPhosphate.
     */
    private boolean isChiralSulfoxid(CIPObject object, int parentIndex, int ligandIndex) {
        int originalIndex = digraphMolecule.getOriginalAtomIndex(ligandIndex);
        return object.getParent().isChiralSulfoxide() && originalIndex == parentIndex
                && isPhosphate(parentIndex);
    }

    private boolean isHydrogen(CIPObject object) {
        // Weight 1 with mass number 0 means plain hydrogen, so a hydrogen with an explicit mass
        // number stays a ligand.
        return object.getWeight() == 1 && object.getMassNo() == 0;
    }

    /**
     * bondIndex is a position in the atom's own bond list. The ligand is skipped only if that bond
     * is removable and both this object and the root of its tree are symmetric ring atoms.
     */
    private boolean isDetachablePart(CIPObject object, int bondIndex) {
        int objectIndex = object.getIndex();
        return isRemovableBond(objectIndex, bondIndex) && symmetricRingAtoms.get(objectIndex)
                && symmetricRingAtoms.get(getRoot(object).getIndex());
    }

    /**
     * Returns false for indexes beyond the molecule and true for any atom whose atomic number is
     * not 15. For atomic number 15 it returns true unless one of the atom's double bonds is
     * flagged in ringDoubleBonds.
     */
    private boolean isPhosphate(int atomIndex) {
        if (atomIndex >= molecule.getAtomCount()) {
            return false;
        }

        boolean isPhosphate = true;
        MolAtom atom = molecule.getAtom(atomIndex);
        if (atom.getAtno() == 15) {
            for (MolBond bond : atom.bonds()) {
                if (bond.getBondType() == BondType.DOUBLE &&
                        ringDoubleBonds.get(molecule.indexOf(bond))) {
                    isPhosphate = false;
                    break;
                }
            }
        }

        return isPhosphate;
    }

    private void setDescriptors(CIPObject object) {
        if (!object.isPhantom()) {
            // The loop over descriptors never stops early, so when several descriptors name this
            // atom the last one in collection order is kept; phantoms get none.
            for (CIPStereoDescriptorIface descriptor : descriptors) {
                for (StereoActivePart active : descriptor.getStereoActiveParts()) {
                    if (active.getStereoActiveAtom() == object.getIndex()) {
                        object.setDescriptor(descriptor);
                        break;
                    }
                }
            }
        }
    }

    private void setSymmetricRingInformation(CIPObject object) {
        if (symmetricRingAtoms.get(object.getIndex())) {
            object.setSymmtericRingObject(true);
        }
    }

    /**
     * Construct an auxiliary CIPObject from the given CIPObject. The digraph is expanded from the
     * root of the given object first, then a new instance of CIPObject is created. Its children are
     * copies of the children of the given CIPObject, and the parent chain of the given CIPObject
     * is cloned as further children of the new instance.
     *
     * @param constructor The {@code DigraphConstructor} object
     * @param object      The original CIPObject object
     * @return The new CIPObject object
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static CIPObject constructAuxiliary(DigraphConstructor constructor, CIPObject object) {

        // Interruption surfaces as an unchecked RuntimeException; the thread's interrupt status,
        // read with isInterrupted, stays set.
        CIPObject originalRoot = getRoot(object);
        try {
            constructDiGraph(constructor, originalRoot);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        CIPObject root = new CIPObject(object);

        cloneChild(root, object);
        cloneParent(root, object);

        return root;
    }

    /**
     * Same as constructAuxiliary, but passes interruption on. The full expansion comes first
     * because cloneChild copies only children already attached. Example: re-rooting the chain A -
     * B - C at B gives a copy B' with copies of C and A as children, and A's copy receives copies
     * of A's other children, excluding B.
     */
    public static CIPObject constructAuxiliaryDigraph(DigraphConstructor constructor, CIPObject object) throws InterruptedException {

        CIPObject originalRoot = getRoot(object);
        constructDiGraph(constructor, originalRoot);

        CIPObject root = new CIPObject(object);

        cloneChild(root, object);
        cloneParent(root, object);

        return root;
    }

    /**
     * Follows parent links to the top; an object without a parent is its own root.
     */
    private static CIPObject getRoot(CIPObject object) {
        CIPObject parent = object.getParent();
        CIPObject root = object;
        while (parent != null) {
            root = parent;
            parent = parent.getParent();
        }
        return root;
    }

    private static void constructDiGraph(DigraphConstructor constructor, CIPObject root) throws InterruptedException {
        for (CIPObject child : root.getChildren()) {
            next(constructor, child);
        }
    }

    /**
     * Depth-first expansion that checks for interruption at every node so a large tree can be
     * cancelled. Each path holds distinct real atoms and stops at the first repeat, which becomes
     * a childless phantom.
     */
    private static void next(DigraphConstructor constructor, CIPObject root) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Thread is interrupted");
        }
        CIPObject[] objects = constructor.next(root);
        for (CIPObject object : objects) {
            next(constructor, object);
        }
    }

    /**
     * Deep copy of the attached subtree, setting both the child and the parent link on each copy.
     */
    private static void cloneChild(CIPObject cloned, CIPObject original) {
        for (CIPObject child : original.getChildren()) {
            CIPObject clonedChild = new CIPObject(child);
            cloned.addChild(clonedChild);
            clonedChild.setParent(cloned);
            cloneChild(clonedChild, child);
        }
    }

    /**
     * Clone the {@code original}'s children except the {@code excluded} object
     *
     * @param cloned   The CIPObject, where the {@code original}'s children will be copied
     * @param original The CIPObject, whose children will be copied
     * @param excluded The CIPObject, which will be excluded
     */
    private static void cloneChild(CIPObject cloned, CIPObject original, CIPObject excluded) {
        for (CIPObject child : original.getChildren()) {
            if (child != excluded) {
                CIPObject clonedChild = new CIPObject(child);
                cloned.addChild(clonedChild);
                clonedChild.setParent(cloned);
                cloneChild(clonedChild, child);
            }
        }
    }

    /**
     * Turns the ancestor chain upside down. Each ancestor's copy becomes a child of the copy below
     * it and takes copies of its other children, so the result is the same tree re-rooted at the
     * original object.
     */
    private static void cloneParent(CIPObject cloned, CIPObject original) {
        CIPObject parent = original.getParent();
        if (parent != null) {
            CIPObject clonedParent = new CIPObject(parent);
            cloned.addChild(clonedParent);
            clonedParent.setParent(cloned);
            cloneChild(clonedParent, parent, original);
            cloneParent(clonedParent, parent);
        }
    }

    /**
     * The order matters. Invariants are needed before the symmetry tests, and the ring atom lists
     * (which fill ringAtoms) before handleNotRingBonds. Phantoms for plain rings come before fused
     * handling, which removes and replaces phantoms on shared bonds.
     */
    private void initializeWithoutClone() {
        setModifiedGrinv();
        int[][] ringBonds = molecule.getSSSRBonds();

        molecule.valenceCheck();
        molecule.setValenceCheckEnabled(false);

        int[][] ringAtomIndexes = new int[ringBonds.length][];
        // For each bond index, the indexes of the SSSR rings containing it; every bond starts with
        // an empty array.
        int[][] fusedRingBondIndexes = new int[molecule.getBondCount()][0];

        fillRingAtomsAndFusedBonds(ringBonds, ringAtomIndexes, fusedRingBondIndexes);

        BitSet fusedRingIndexes = new BitSet();
        List<BitSet> fusedRingSets = new ArrayList<>();
        // Rings that share exactly one bond with another ring are marked fused and skipped by the
        // initRings loop below.
        fillFusedRingBitSets(molecule.getSSSRBondsAsBitSet(), fusedRingIndexes, fusedRingSets);
        int[][] fusedRingsHullBonds = getFusedRingHullBonds(fusedRingSets);

        fillSymmetricRingAtoms(ringBonds, ringAtomIndexes, fusedRingsHullBonds);

        handleNotRingBonds(molecule.getSSSRBondSet());

        for (int ringIndex = 0; ringIndex < ringBonds.length; ringIndex++) {
            if (!fusedRingIndexes.get(ringIndex)) {
                initRings(ringBonds[ringIndex], ringAtomIndexes[ringIndex]);
            }
        }
        handleFusedInDigraph(ringBonds, ringAtomIndexes, fusedRingBondIndexes, fusedRingIndexes);
    }

    private void setModifiedGrinv() {
        this.grinv = new int[molecule.getAtomCount()];
        // Invariants come from a copy in which every atom with atomic number 134 is given R-group
        // 1 before getGrinv fills the array.
        MoleculeGraph uniformRatoms = getCloneWithUniformRatoms(molecule);
        uniformRatoms.getGrinv(this.grinv, 0);
    }

    private MoleculeGraph getCloneWithUniformRatoms(MoleculeGraph molecule) {
        MoleculeGraph ret = molecule.clone();
        for (MolAtom atom : ret.atoms()){
            if (atom.getAtno() == 134){
                atom.setRgroup(1);
            }
        }
        return ret;
    }

    private void fillSymmetricRingAtoms(int[][] ringBonds, int[][] ringAtomIndexes,
                                        int[][] fusedRingsHullBonds) {
        // Atom j of a cycle is marked when its two cycle neighbours have equal invariants.
        // Example: invariants [5, 3, 7, 3] mark atoms 0 and 2, whose neighbours are both 3, but
        // not atoms 1 and 3. Positions match because getRingGraphInvariants and getRingAtomIndexes
        // walk the cycle from the same atom in the same direction.
        for (int i = 0; i < ringBonds.length; i++) {
            int[] currentRingBondIndexes = ringBonds[i];
            int[] ringGraphInvariants = getRingGraphInvariants(currentRingBondIndexes);
            int length = ringGraphInvariants.length;
            for (int j = 0; j < length; j++) {
                if (ringGraphInvariants[(j + 1) % length] ==
                        ringGraphInvariants[(j + length - 1) % length]) {
                    int[] atomIndexes = ringAtomIndexes[i];
                    symmetricRingAtoms.set(atomIndexes[j]);
                }
            }
        }

        // The hull cycles of fused pairs are tested in the same way.
        for (int[] currentRingBondIndexes : fusedRingsHullBonds) {
            int[] ringGraphInvariants = getRingGraphInvariants(currentRingBondIndexes);
            int length = ringGraphInvariants.length;
            for (int j = 0; j < length; j++) {
                if (ringGraphInvariants[(j + 1) % length] ==
                        ringGraphInvariants[(j + length - 1) % length]) {
                    int[] atomIndexes = getRingAtomIndexes(currentRingBondIndexes);
                    symmetricRingAtoms.set(atomIndexes[j]);
                }
            }
        }
    }

    /**
     * Handles the bonds which are not in the SSSR: marks single bonds between non stereo active
     * ring atoms as removable, and adds phantom atoms for multiple bonds
     *
     * @param ringBondIndexes ring bondIndexes in SSSR
     */
    private void handleNotRingBonds(BitSet ringBondIndexes) {
        for (int bondIndex = 0; bondIndex < molecule.getBondCount(); bondIndex++) {
            if (!ringBondIndexes.get(bondIndex)) {
                MolBond bond = molecule.getBond(bondIndex);
                MolAtom atom1 = bond.getAtom1();
                MolAtom atom2 = bond.getAtom2();
                int atomIndex1 = molecule.indexOf(atom1);
                int atomIndex2 = molecule.indexOf(atom2);
                // Only a single bond joining two ring atoms, neither of them stereo-active,
                // becomes removable; other non-ring bonds still get phantoms below.
                if (ringAtoms.get(atomIndex1) && ringAtoms.get(atomIndex2) &&
                        !stereoActiveAtoms.get(atomIndex1) && !stereoActiveAtoms.get(atomIndex2)) {
                    if (bond.getType() == MolBond.SINGLE) {
                        removableBonds.set(bondIndex);
                    }
                }
                // Every non-SSSR bond loses its ringDoubleBonds bit, whatever its type.
                ringDoubleBonds.clear(bondIndex);
                initBond(molecule.getBond(bondIndex));
            }
        }
    }

    private void handleFusedInDigraph(int[][] ringBonds, int[][] ringAtomIndexes,
                                      int[][] fusedRingBondIndexes, BitSet fusedRingIndexes) {
        // Bonds in two or more rings go through initFusedRings. After that, each non-single bond
        // in more than two rings has removeConnectedPhantomAtoms applied to both ends and gets a
        // fresh pair of duplicates.
        if (!fusedRingIndexes.isEmpty()) {
            for (int bondIndex = 0; bondIndex < fusedRingBondIndexes.length; bondIndex++) {
                if (fusedRingBondIndexes[bondIndex].length > 1) {
                    initFusedRings(ringBonds, ringAtomIndexes, fusedRingBondIndexes, bondIndex, fusedRingIndexes);
                }
            }

            for (int bondIndex = 0; bondIndex < fusedRingBondIndexes.length; bondIndex++) {
                if (fusedRingBondIndexes[bondIndex].length > 2) {
                    if (molecule.getBond(bondIndex).getType() != MolBond.SINGLE) {
                        digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(molecule.getBond(bondIndex).getAtom1()));
                        digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(molecule.getBond(bondIndex).getAtom2()));
                        addPhantomAtom(molecule.getBond(bondIndex));
                    }
                }
            }
        }
    }

    /**
     * Each hull bit set becomes an array of bond indexes in ascending order, as nextSetBit yields
     * them.
     */
    private int[][] getFusedRingHullBonds(List<BitSet> fusedRingSets) {
        int[][] fusedRingsHullBonds = new int[fusedRingSets.size()][];

        for (int i = 0; i < fusedRingSets.size(); i++) {
            BitSet fused = fusedRingSets.get(i);
            fusedRingsHullBonds[i] = new int[fused.cardinality()];

            int b = 0;
            for (int k = fused.nextSetBit(0); k >= 0; k = fused.nextSetBit(k + 1)) {
                fusedRingsHullBonds[i][b++] = k;
            }
        }

        return fusedRingsHullBonds;
    }

    private void fillRingAtomsAndFusedBonds(int[][] ringBonds, int[][] ringAtomIndexes, int[][] fusedRingBondIndexes) {
        for (int i = 0; i < ringBonds.length; i++) {
            ringAtomIndexes[i] = getRingAtomIndexes(ringBonds[i]);
            for (int j = 0; j < ringBonds[i].length; j++) {
                fusedRingBondIndexes[ringBonds[i][j]] = ArrayTools.add(fusedRingBondIndexes[ringBonds[i][j]], i);
            }
        }
    }

    /**
     * Compares every pair of SSSR rings once. A pair sharing exactly one bond yields the symmetric
     * difference of their bond sets as its hull; for example, the two six-membered rings of
     * naphthalene give a ten-bond hull. Pairs sharing two or more bonds are not marked.
     */
    private void fillFusedRingBitSets(BitSet[] ringBondSets, BitSet fusedRingIndexes, List<BitSet> fusedRingSets) {
        for (int i = 0; i < ringBondSets.length; i++) {
            for (int j = i + 1; j < ringBondSets.length; j++) {
                if (ringBondSets[i].intersects(ringBondSets[j])) {
                    BitSet commonBonds = new BitSet();
                    commonBonds.or(ringBondSets[i]);
                    commonBonds.and(ringBondSets[j]);
                    if (commonBonds.cardinality() == 1) {
                        BitSet fused = new BitSet();
                        fused.or(ringBondSets[i]);
                        fused.xor(ringBondSets[j]);
                        fusedRingSets.add(fused);
                        fusedRingIndexes.set(i);
                        fusedRingIndexes.set(j);
                    }
                }
            }
        }
    }

    /**
     * Walks the cycle from atom1 of the first listed bond, leaving each atom by the ring bond it
     * did not arrive on; every cycle atom is expected to have exactly two of the given bonds.
     */
    private int[] getRingGraphInvariants(int[] ringBondIndexes) {
        int[] ringGraphInvariants = new int[ringBondIndexes.length];
        MolAtom atom = molecule.getBond(ringBondIndexes[0]).getAtom1();
        ringGraphInvariants[0] = grinv[molecule.indexOf(atom)];
        int bondIndex = getBondIndexes(atom, ringBondIndexes)[0];

        int index = 1;
        while (index < ringGraphInvariants.length) {
            MolBond bond = molecule.getBond(bondIndex);
            atom = bond.getOtherAtom(atom);
            ringGraphInvariants[index++] = grinv[molecule.indexOf(atom)];
            int[] currentBondIndexes = getBondIndexes(atom, ringBondIndexes);
            if (currentBondIndexes[0] == bondIndex) {
                bondIndex = currentBondIndexes[1];
            } else {
                bondIndex = currentBondIndexes[0];
            }
        }
        return ringGraphInvariants;
    }

    private void initFusedRings(int[][] ringBonds, int[][] ringAtomIndexes, int[][] fusedRingBondIndexes,
                                int bondIndex, BitSet fusedRingIndexes) {
        // Only the first two rings listed for the bond are used.
        int ringIndex1 = fusedRingBondIndexes[bondIndex][0];
        int ringIndex2 = fusedRingBondIndexes[bondIndex][1];

        // Aromatic rings get averaged-weight phantoms on every atom except the two shared ones.
        // Saturated rings get ordinary duplicates on every bond except the shared one. The shared
        // bond is then handled by the matching rule, and in the mixed case its phantom weights
        // come from the aromatic ring.
        if (isAromatic(ringBonds[ringIndex1]) && isAromatic(ringBonds[ringIndex2])) {
            MolBond fusedBond = molecule.getBond(bondIndex);
            MolAtom atom1 = fusedBond.getAtom1();
            MolAtom atom2 = fusedBond.getAtom2();
            initFusedAromaticRingPart(ringBonds, ringAtomIndexes,
                    new int[]{ringIndex1, ringIndex2}, molecule.indexOf(atom1), molecule.indexOf(atom2), fusedRingIndexes);
            initFusedAromaticBond(fusedBond);
        } else if (!isAromatic(ringBonds[ringIndex1]) && !isAromatic(ringBonds[ringIndex2])) {
            initFusedSaturatedRingPart(ringBonds, bondIndex, fusedRingIndexes, new int[]{ringIndex1, ringIndex2});
            initFusedSaturatedBond(bondIndex);
        } else if (isAromatic(ringBonds[ringIndex1])) {
            MolBond fusedBond = molecule.getBond(bondIndex);
            MolAtom atom1 = fusedBond.getAtom1();
            MolAtom atom2 = fusedBond.getAtom2();
            initFusedAromaticRingPart(ringBonds, ringAtomIndexes,
                    new int[]{ringIndex1}, molecule.indexOf(atom1), molecule.indexOf(atom2), fusedRingIndexes);
            initFusedSaturatedRingPart(ringBonds, bondIndex, fusedRingIndexes, new int[]{ringIndex2});
            initFusedAromaticBond(fusedBond, ringBonds[ringIndex1]);
        } else if (isAromatic(ringBonds[ringIndex2])) {
            MolBond fusedBond = molecule.getBond(bondIndex);
            MolAtom atom1 = fusedBond.getAtom1();
            MolAtom atom2 = fusedBond.getAtom2();
            initFusedAromaticRingPart(ringBonds, ringAtomIndexes,
                    new int[]{ringIndex2}, molecule.indexOf(atom1), molecule.indexOf(atom2), fusedRingIndexes);
            initFusedSaturatedRingPart(ringBonds, bondIndex, fusedRingIndexes, new int[]{ringIndex1});
            initFusedAromaticBond(fusedBond, ringBonds[ringIndex2]);
        } else {
            if (fusedRingIndexes.get(ringIndex1)) {
                initRings(ringBonds[ringIndex1], ringAtomIndexes[ringIndex1]);
                fusedRingIndexes.set(ringIndex1, false);
            }
            if (fusedRingIndexes.get(ringIndex2)) {
                initRings(ringBonds[ringIndex2], ringAtomIndexes[ringIndex2]);
                fusedRingIndexes.set(ringIndex2, false);
            }
        }
    }

    private void initFusedSaturatedBond(int bondIndex) {
        MolBond fusedBond = molecule.getBond(bondIndex);
        if (fusedBond.getType() != BondType.SINGLE.ordinal()) {
            digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(fusedBond.getAtom1()));
            digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(fusedBond.getAtom2()));
            initBond(fusedBond);
        }
    }

    /**
     * A ring is processed only while its fused bit is set, and the bit is then cleared, so a ring
     * fused to several others gets its bond phantoms once; the shared bond is left to
     * initFusedSaturatedBond.
     */
    private void initFusedSaturatedRingPart(int[][] ringBonds, int bondIndex, BitSet fusedRingIndexes, int[] ringIndexes) {
        for (int ringIndex : ringIndexes) {
            if (fusedRingIndexes.get(ringIndex)) {
                for (int ringBondIndex : ringBonds[ringIndex]) {
                    if (ringBondIndex != bondIndex) {
                        MolBond bond = molecule.getBond(ringBondIndex);
                        initBond(bond);
                    }
                }
                fusedRingIndexes.set(ringIndex, false);
            }
        }
    }

    /**
     * Both ends get removeConnectedPhantomAtoms and then one phantom weighted by all their
     * neighbours. Example: a fusion carbon bonded to three carbons gets weight 18 / 3 = 6.0.
     */
    private void initFusedAromaticBond(MolBond bond) {
        MolAtom atom1 = bond.getAtom1();
        MolAtom atom2 = bond.getAtom2();
        digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom1));
        digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom2));
        digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(atom1), getWeight(atom1));
        digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(atom2), getWeight(atom2));
    }

    /**
     * Same as the other overload, but the weight averages only the atom's two neighbours in the
     * given aromatic ring.
     */
    private void initFusedAromaticBond(MolBond bond, int[] ringBondIndexes) {
        MolAtom atom1 = bond.getAtom1();
        MolAtom atom2 = bond.getAtom2();
        digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom1));
        digraphMoleculeBuilder.removeConnectedPhantomAtoms(molecule.indexOf(atom2));
        digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(atom1), getWeight(ringBondIndexes, atom1));
        digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(atom2), getWeight(ringBondIndexes, atom2));
    }

    private void initFusedAromaticRingPart(int[][] ringBonds, int[][] ringAtomIndexes, int[] ringIndexes,
                                           int atomIndex1, int atomIndex2, BitSet fusedRingIndexes) {
        // Adds averaged phantoms to ring atoms other than the two shared ones. Unlike the
        // saturated variant, it clears the fused bit even when the bit was already unset.
        for (int ringIndex : ringIndexes) {
            if (fusedRingIndexes.get(ringIndex)) {
                for (int atomIndex : ringAtomIndexes[ringIndex]) {
                    if (atomIndex != atomIndex1 && atomIndex != atomIndex2) {
                        MolAtom atom = molecule.getAtom(atomIndex);
                        double weight = getWeight(ringBonds[ringIndex], atom);
                        addPhantomAtom(atom, weight);
                    }
                }
            }
            fusedRingIndexes.set(ringIndex, false);
        }
    }

    /**
     * An aromatic ring of size 6 gives each atom its own neighbour-averaged phantom, and so does a
     * ring of size 3 or 7 without a +1 atom or of size 5 without a -1 atom. When that charge is
     * present, every atom gets one shared ring weight. Aromatic rings of other sizes get no
     * phantoms, and non-aromatic rings get duplicates for each multiple bond.
     */
    private void initRings(int[] ringBondIndexes, int[] ringAtomIndexes) {
        if (isAromatic(ringBondIndexes)) {
            int ringSize = ringBondIndexes.length;
            if (ringSize == 6) {
                initNeighborWeight(ringBondIndexes, ringAtomIndexes);
            } else if (ringSize == 3 || ringSize == 7) {
                if (hasPositiveCharge(ringBondIndexes)) {
                    initRingWeight(ringBondIndexes, ringAtomIndexes);
                } else {
                    initNeighborWeight(ringBondIndexes, ringAtomIndexes);
                }
            } else if (ringSize == 5) {
                if (hasNegativeCharge(ringBondIndexes)) {
                    initRingWeight(ringBondIndexes, ringAtomIndexes);
                } else {
                    initNeighborWeight(ringBondIndexes, ringAtomIndexes);
                }
            }
        } else {
            for (int bondIndex : ringBondIndexes) {
                MolBond bond = molecule.getBond(bondIndex);
                initBond(bond);
            }
        }
    }

    /**
     * One weight, computed once, for every atom of the ring.
     */
    private void initRingWeight(int[] ringBondIndexes, int[] ringAtomIndexes) {
        double weight = getWeight(ringAtomIndexes, ringBondIndexes);
        for (int atomIndex : ringAtomIndexes) {
            MolAtom atom = molecule.getAtom(atomIndex);
            addPhantomAtom(atom, weight);
        }
    }

    private void initNeighborWeight(int[] ringBondIndexes, int[] ringAtomIndexes) {
        for (int atomIndex : ringAtomIndexes) {
            MolAtom atom = molecule.getAtom(atomIndex);
            double weight = getWeight(ringBondIndexes, atom);
            addPhantomAtom(atom, weight);
        }
    }

    /**
     * A triple bond adds two duplicate pairs and a double bond one pair; single, aromatic and
     * other types add none.
     */
    private void initBond(MolBond bond) {
        BondType bondType=BondType.convertToBondType(bond.getType());
        switch (bondType){
            case TRIPLE:
                addPhantomAtom(bond);
                addPhantomAtom(bond);
                break;
            case DOUBLE:
                addPhantomAtom(bond);
                break;
            default:
                break;
        }
    }

    /**
     * Each end receives a duplicate of the other end, carrying that atom's index and its atomic
     * number as weight.
     */
    private void addPhantomAtom(MolBond bond) {
        digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(bond.getAtom2()),
                molecule.indexOf(bond.getAtom1()), bond.getAtom1().getAtno());
        digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(bond.getAtom1()),
                molecule.indexOf(bond.getAtom2()), bond.getAtom2().getAtno());
    }

    private void addPhantomAtom(MolAtom atom, double weight) {
        digraphMoleculeBuilder.addPhantomAtom(molecule.indexOf(atom), weight);
    }

    /**
     * Mean atomic number of all neighbours; the atom needs at least one bond.
     */
    private double getWeight(MolAtom atom) {
        double weight = 0;
        for (MolBond bond : atom.bonds()) {
            weight += bond.getOtherAtom(atom).getAtno();
        }
        return weight / atom.getBondCount();
    }

    /**
     * Sums the atomic numbers of ring atoms that touch a flagged double bond in the ring, then
     * divides by the ring size. Example: an all-carbon five-membered ring with two flagged double
     * bonds has four such atoms, giving 24 / 5 = 4.8.
     */
    private double getWeight(int[] ringAtomIndexes, int[] ringBondIndexes) {
        double weight = 0;
        for (int atomIndex : ringAtomIndexes) {
            MolAtom atom = molecule.getAtom(atomIndex);
            int[] bondIndexes = getBondIndexes(molecule, atom, ringBondIndexes);
            if (ringDoubleBonds.get(molecule.indexOf(atom.getBond(bondIndexes[0]))) ||
                    ringDoubleBonds.get(molecule.indexOf(atom.getBond(bondIndexes[1])))) {
                weight += atom.getAtno();
            }
        }
        return weight / ringAtomIndexes.length;
    }

    /**
     * An atom with exactly two bonds averages both neighbours; otherwise only its two ring
     * neighbours, found by bond position, are averaged. Example: a pyridine carbon next to the
     * nitrogen averages 7 and 6 to 6.5.
     */
    private double getWeight(int[] ringBondIndexes, MolAtom atom) {
        double weight;
        if (atom.getBondCount() == 2) {
            weight = (atom.getLigand(0).getAtno() + atom.getLigand(1).getAtno()) / 2.;
        } else {
            int[] bondIndexes = getBondIndexes(molecule, atom, ringBondIndexes);
            weight = (atom.getLigand(bondIndexes[0]).getAtno() + atom.getLigand(bondIndexes[1]).getAtno()) / 2.;
        }

        return weight;
    }

    /**
     * Returns positions in the atom's own bond list, not molecule bond indexes. It expects at most
     * two of the atom's bonds in the set, and an unfilled slot stays 0.
     */
    private int[] getBondIndexes(MoleculeGraph molecule, MolAtom atom, int[] ringBondIndexes) {
        int[] bondIndexes = new int[2];
        int index = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            int bondIndex = molecule.indexOf(atom.getBond(i));
            if (ArrayTools.contains(ringBondIndexes, bondIndex)) {
                bondIndexes[index++] = i;
            }
        }
        return bondIndexes;
    }

    /**
     * Same search as the other overload, but it returns molecule bond indexes.
     */
    private int[] getBondIndexes(MolAtom atom, int[] ringBondIndexes) {
        int[] bondIndexes = new int[2];
        int index = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            int bondIndex = molecule.indexOf(atom.getBond(i));
            if (ArrayTools.contains(ringBondIndexes, bondIndex)) {
                bondIndexes[index++] = bondIndex;
            }
        }
        return bondIndexes;
    }

    /**
     * The same walk as getRingGraphInvariants, so position k here is the atom whose invariant sits
     * at position k there. Each visited atom is also set in ringAtoms, and a ring of n bonds
     * yields n atoms.
     */
    private int[] getRingAtomIndexes(int[] ringBonds) {
        int[] atomIndexes = new int[ringBonds.length];
        MolAtom atom = molecule.getBond(ringBonds[0]).getAtom1();
        atomIndexes[0] = molecule.indexOf(atom);
        ringAtoms.set(atomIndexes[0]);

        int bondIndex = getBondIndexes(atom, ringBonds)[0];

        int index = 1;
        while (index < atomIndexes.length) {
            MolBond bond = molecule.getBond(bondIndex);
            atom = bond.getOtherAtom(atom);
            int atomIndex = molecule.indexOf(atom);
            atomIndexes[index++] = atomIndex;
            ringAtoms.set(atomIndex);
            int[] currentBondIndexes = getBondIndexes(atom, ringBonds);
            if (currentBondIndexes[0] == bondIndex) {
                bondIndex = currentBondIndexes[1];
            } else {
                bondIndex = currentBondIndexes[0];
            }
        }
        return atomIndexes;
    }

    /**
     * Only a charge of exactly -1 on an atom of the ring counts.
     */
    private boolean hasNegativeCharge(int[] ringBonds) {
        for (int bondIndex : ringBonds) {
            MolBond bond = molecule.getBond(bondIndex);
            if (bond.getAtom1().getCharge() == -1 || bond.getAtom2().getCharge() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a charge of exactly +1 on an atom of the ring counts.
     */
    private boolean hasPositiveCharge(int[] ringBonds) {
        for (int bondIndex : ringBonds) {
            MolBond bond = molecule.getBond(bondIndex);
            if (bond.getAtom1().getCharge() == 1 || bond.getAtom2().getCharge() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if every bond is aromatic; an empty array counts as aromatic.
     */
    private boolean isAromatic(int[] ringBonds) {
        boolean isAromatic = true;
        for (int bondIndex : ringBonds) {
            isAromatic &= molecule.getBond(bondIndex).getType() == MolBond.AROMATIC;
        }
        return isAromatic;
    }

    /**
     * bondIndex is a position in the atom's bond list, and the connection table row length bounds
     * it before the removable set is consulted.
     */
    private boolean isRemovableBond(int atomIndex, int bondIndex) {
        assert atomIndex < molecule.getAtomCount();
        return bondIndex < molecule.getCtab()[atomIndex].length &&
                removableBonds.get(molecule.indexOf(molecule.getAtom(atomIndex).getBond(bondIndex)));
    }

    /**
     * Stored by atom index and read only when getRoot or next creates objects, so objects built
     * earlier keep what they had.
     */
    public void setTetrahedral(int index, TetrahedralStereoIUPACDescriptor tetrahedralStereoDescriptor) {
        tetrahedralDescriptors.put(index, tetrahedralStereoDescriptor);
    }

    public void setCisTrans(int index, CisTransStereoIUPACDescriptor cistransStereoDescriptor) {
        cistransStereoDescriptors.put(index, cistransStereoDescriptor);
    }

    public MoleculeGraph getMolecule() {
        return molecule;
    }

    /**
     * next reads the parent's route for any node not yet expanded, so clear the routes only before
     * building a new tree with getRoot.
     */
    public void resetRoutes() {
        routes.clear();
    }

    public void setCalculationCount(int calculationCount) {
        if (calculationCount > this.maxCalculationCount) {
            this.maxCalculationCount = calculationCount;
        }
    }

    public int getMaxCalculationCount() {
        return this.maxCalculationCount;
    }

}
