/*
 * Prepares a molecule's polymer brackets for substructure search. init needs molecule and sOpts to
 * be set first. It finds the atoms whose bonds cross each bracket and labels head and tail
 * crossings. It removes star atoms outside brackets and, unless end-group matching is on,
 * end-group fragments, then closes each phase-shiftable unit that has two border atoms with a bond
 * between them. Finally it builds maps between original and trimmed atom indices, while
 * phase-shiftability and ring-neighbour data are computed lazily and cached per sgroup until
 * unInitialize clears them.
 */
package beldetia.sss.search.bracket;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.core.calculations.BondClassifier;
import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.sss.search.BracketComparator;
import beldetia.sss.search.SearchOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

class PolymerData {
    Molecule origMolecule = null;
    Molecule molecule = null;
    boolean isInitialized = false;
    PolymerizationUtil pu = null;
    /**
     * Maps each atom index of the trimmed molecule to its original index.
     */
    int[] tr2Or = null;
    /**
     * Maps each original atom index to its trimmed index, or to -1 for a removed atom.
     */
    int[] or2Tr = null;
    /**
     * Per border atom, the sgroup indices its crossing bond leaves; null for other atoms.
     */
    int[][] crossBrack = null;
    IntVector[] borderAtoms = null;
    /**
     * Per sgroup, one entry per border atom of a repeating unit that has both head and tail
     * crossing bonds: 0 for head, 1 for tail.
     */
    IntVector[] headTailBorder = null;
    /**
     * Per atom, sgroup indices from BracketComparator.initSgroupData; the first entry is used as
     * the atom's own sgroup.
     */
    int[][] sgInd = null;
    boolean[] hasJunction = null;
    // per sgroup: -1 unknown, 0 not phase shiftable, 1 phase shiftable
    private int[] phShiftable = null;
    /**
     * Per sgroup, set when two inner ends of its crossing bonds coincide or are bonded.
     */
    boolean[] isNeighBorderAtom = null;
    /**
     * Per atom index, the indices of its ring-bonded neighbours as recorded by storeRingBondInfo;
     * null for atoms not recorded.
     */
    int[][] ringNeighBef;
    private BondClassifier bClass = null;
    SearchOptions sOpts;

    /**
     * phShiftable must already be allocated; hasPhaseShiftBinding allocates it on first use.
     */
    void setPhShiftable(final int sgroupInd, final int value) {
        phShiftable[sgroupInd] = value;
    }

    boolean hasPhaseShiftBinding(final int sgroupInd) {
        if (phShiftable == null) {
            // Both caches are sized by the sgroup count on first use and kept until unInitialize.
            phShiftable = ArrayTools.createArray(molecule.getSgroupCount(), -1);
            isNeighBorderAtom = ArrayTools.createArray(molecule.getSgroupCount(), false);
        }
        final Sgroup lowestSg = molecule.getSgroup(sgroupInd);
        if (!(lowestSg instanceof RepeatingUnitSgroup)) {
            setPhShiftable(sgroupInd, 0);
            return false;
        }
        final RepeatingUnitSgroup rSg = (RepeatingUnitSgroup) lowestSg;
        final MolBond[] crossingBonds = rSg.findCrossingBonds();
        // Every outcome below is cached, so later isPhaseShiftable calls for this sgroup skip
        // these checks.
        if (crossingBonds.length != 2 && crossingBonds.length != 4) {
            setPhShiftable(sgroupInd, 0);
            return false;
        }
        final MolAtom[] innerAtoms = new MolAtom[crossingBonds.length];
        for (int i = 0; i < crossingBonds.length; i++) {
            final MolBond bond = crossingBonds[i];
            // With end-group matching under search type 5, each crossing bond needs a star atom at
            // one end, and a single bond without one rules the unit out.
            if (bond.getAtom1().getAtno() != 133 && bond.getAtom2().getAtno() != 133 && sOpts.isEndgroupMatching() && sOpts.getSearchType() == 5) {
                setPhShiftable(sgroupInd, 0);
                return false;
            }
            innerAtoms[i] = bond.getAtom1().getAtno() == 133 ? bond.getAtom2() : bond.getAtom1();//the non-star end of the crossing bond
        }
        for (int i = 0; i < innerAtoms.length; i++) {
            for (int j = 0; j < i; j++) {
                // Checking j < i covers each pair once; with two crossing bonds that is a single
                // comparison.
                if (innerAtoms[i] == innerAtoms[j] || innerAtoms[i].isBoundTo(innerAtoms[j])) {//inner atoms coincide or are adjacent
                    isNeighBorderAtom[sgroupInd] = true;
                    setPhShiftable(sgroupInd, 0);
                    return false;
                }
            }
        }
        // The connectivity test comes last, so adjacent inner atoms are flagged in
        // isNeighBorderAtom whatever the connectivity.
        if (lowestSg.getConnectivity() != 2) {
            setPhShiftable(sgroupInd, 0);
            return false;
        }
        setPhShiftable(sgroupInd, 1);
        return true;
    }

    boolean isPhaseShiftable(final int sgroupInd) {
        if (phShiftable == null || phShiftable[sgroupInd] == -1) {
            hasPhaseShiftBinding(sgroupInd);
        }
        if (phShiftable[sgroupInd] != -1) {
            return phShiftable[sgroupInd] == 1;
        }
        return false;
    }

    /**
     * Drops the lazily built caches so they are rebuilt for a changed molecule; index maps and
     * border data stay until the next init.
     */
    void unInitialize() {
        ringNeighBef = null;
        bClass = null;
        phShiftable = null;
        isNeighBorderAtom = null;
        isInitialized = false;
    }

    void storeRingBondInfo(final Molecule mol, final int sgInd) {
        // Starts from earlier results so that calls for several sgroups accumulate in one table.
        int[][] neighInd = ringNeighBef;
        final int atNum = mol.getAtomCount();
        if (neighInd == null) {
            neighInd = new int[atNum][];
        }
        // Ring classification happens once until unInitialize, so every call reads ring membership
        // as it was before any cyclizing bond from bindPhaseShift was added.
        if (bClass == null) {
            bClass = new BondClassifier();
            bClass.classify(mol);
        }
        final MoleculeGraph sgroupGr = mol.getSgroup(sgInd).getSgroupGraph();
        for (int i = 0; i < sgroupGr.getAtomCount(); i++) {
            final MolAtom atom = sgroupGr.getAtom(i);
            final int atomMolInd = mol.indexOf(atom);
            if (bClass.isRingAtom(atomMolInd)) {
                final IntVector ringNeighV = new IntVector();
                // Every atom index is tested as a partner, one pass over the molecule per ring
                // atom of the sgroup.
                for (int j = 0; j < mol.getAtomCount(); j++) {
                    if (atomMolInd != j && bClass.isRingBond(atomMolInd, j)) {
                        ringNeighV.add(j);
                    }
                }
                neighInd[atomMolInd] = ringNeighV.toArray();
            }
        }
        ringNeighBef = neighInd;
    }

    void bindPhaseShift(final Molecule mol, final IntVector[] borderAtoms) {
        for (int i = 0; i < borderAtoms.length; i++) {
            final int atNum = borderAtoms[i].size();
            // Only sgroups with exactly two or four border atoms are considered, and four marks
            // the sgroup as not phase shiftable.
            if (atNum > 0 && (atNum == 2 || atNum == 4)) {
                if (borderAtoms[i].size() > 2) {
                    setPhShiftable(i, 0);
                } else if (isPhaseShiftable(i)) {
                    // Ring neighbours are stored before the cyclizing bond is added, so they
                    // describe the open unit.
                    storeRingBondInfo(mol, i);
                    final int atom1Ind = borderAtoms[i].get(0);
                    final int atom2Ind = borderAtoms[i].get(1);
                    final MolAtom atom1 = mol.getAtom(atom1Ind);
                    final MolAtom atom2 = mol.getAtom(atom2Ind);
                    // Example: unbonded border atoms 4 and 9 of one unit get a new 4–9 bond that
                    // closes the unit into a ring; a unit whose two border entries are the same
                    // atom or already bonded is left unchanged.
                    if (!atom1.isBoundTo(atom2) && atom1 != atom2) {//So at the end we have one cyclizing bond
                        final MolBond cyclBond = new MolBond(atom1, atom2);
                        mol.add(cyclBond);
                        atom1.valenceCheck();
                        atom2.valenceCheck();
                    }
                }
            }
        }
    }

    void init() {
        final int atNum = molecule.getGraphUnion().getAtomCount();//this may be different from molecule.getAtomCount
        final Set<SgroupType> relevantTypes = PolymerUtil.getRelevantTypes();
        sgInd = null;
        sgInd = BracketComparator.initSgroupData(molecule, sgInd, relevantTypes);
        crossBrack = null;
        crossBrack = new int[atNum][];
        final Set<Integer> atomsToRemove = new HashSet<Integer>();
        final IntVector starAtoms = new IntVector();
        final int starAtNo = 133;
        // storeBorderAtomData needs one vector per sgroup in both arrays before it runs.
        borderAtoms = initIntVectForSgroups(molecule);
        headTailBorder = initIntVectForSgroups(molecule);
        final Set<Integer> polymerEdgeAtoms = new HashSet<Integer>();
        final Queue<Integer> neutralEdgeAtoms = new PriorityQueue<Integer>();
        for (int i = 0; i < atNum; i++) {
            final int extAInd = getExternalNeigh(molecule, i, sgInd);
            // Only atoms inside an sgroup that have a neighbour across a bracket are processed.
            if (extAInd != -1 && sgInd[i] != null && sgInd[i].length != 0) {
                final boolean bondBetweenTwoBracket = sgInd[i] != null && sgInd[extAInd] != null && sgInd[i].length > 0 && sgInd[extAInd].length > 0 && sgInd[i][0] != sgInd[extAInd][0];
                final boolean hasEndGr = hasAtomEndgroup(molecule, i, extAInd, sgInd);
                // With end-group matching off, a crossing that stays within one bracket level and
                // leads to an end group marks the inner atom as a polymer edge and the outer atom
                // as a seed for end-group removal.
                if (!bondBetweenTwoBracket && hasEndGr && !sOpts.isEndgroupMatching()) {
                    polymerEdgeAtoms.add(i);
                    neutralEdgeAtoms.add(extAInd);
                }
                if (!hasEndGr && molecule.getAtom(extAInd).getAtno() == starAtNo) {
                    starAtoms.add(extAInd);
                }
                // Fills the phase-shift caches for this sgroup; bindPhaseShift later relies on
                // them being allocated when it calls setPhShiftable.
                isPhaseShiftable(sgInd[i][0]);
                storeBorderAtomData(molecule, i, extAInd, sgInd, crossBrack, headTailBorder, borderAtoms);
            }
        }
        if (!sOpts.isEndgroupMatching()) {
            atomsToRemove.addAll(endgroupScavanger(molecule, neutralEdgeAtoms, polymerEdgeAtoms));
        }
        bindPhaseShift(molecule, borderAtoms);
        final IntVector tr2OrV = new IntVector();
        or2Tr = new int[atNum];
        // Atoms are removed from the highest index down, so each removal keeps the indices of
        // atoms still to be visited unchanged; prepending to tr2OrV keeps it ascending.
        for (int i = atNum - 1; i >= 0; i--) {
            if (starAtoms.contains(i) || atomsToRemove.contains(i)) {
                molecule.removeAtom(molecule.getAtom(i));
                or2Tr[i] = -1;
            } else {
                tr2OrV.add(0, i);
            }
        }
        // Survivors are numbered consecutively; for example, five atoms with 1 and 3 removed give
        // tr2Or {0, 2, 4} and or2Tr {0, -1, 1, -1, 2}.
        int k = 0;
        for (int i = 0; i < or2Tr.length; i++) {
            if (or2Tr[i] != -1) {
                or2Tr[i] = k;
                k++;
            }
        }
        tr2Or = tr2OrV.toArray();
    }

    /**
     * Returns the atoms of fragments attached to the polymer at one point. Seeds are taken
     * smallest index first, and each one floods the molecule, stopping at terminal (polymer edge)
     * atoms. A fragment is kept only when its seed touches fewer than two terminal atoms and the
     * flood meets no other seed; any seed it meets is removed from the queue. Example: seed 10,
     * bonded to edge atom 2 and to atom 11, yields {10, 11} unless 11 is itself a seed.
     */
    private Set<Integer> endgroupScavanger(final MoleculeGraph graph, final Queue<Integer> startNodes, final Set<Integer> terminalNodes) {
        final Set<Integer> results = new HashSet<Integer>();
        while (!startNodes.isEmpty()) {
            final Integer startNode = startNodes.poll();
            final Set<Integer> startNodeNeigh = getLigandSet(molecule, startNode);//neigh: neighbour
            startNodeNeigh.retainAll(terminalNodes);
            boolean moreColors = startNodeNeigh.size() >= 2;
            final Set<Integer> collected = new HashSet<Integer>();
            final Set<Integer> protectedNodes = new HashSet<Integer>();
            final Queue<Integer> activeNodes = new PriorityQueue<Integer>();
            activeNodes.add(startNode);
            // Terminal atoms are protected from the start, so the flood never steps onto them.
            protectedNodes.addAll(terminalNodes);
            while (!activeNodes.isEmpty()) {
                final Integer currentIdx = activeNodes.poll();
                collected.add(currentIdx);
                // An atom can be queued more than once; the protected set stops repeat visits
                // here.
                if (protectedNodes.contains(currentIdx)) {
                    continue;
                }
                protectedNodes.add(currentIdx);
                final Set<Integer> currentNeigh = getLigandSet(molecule, currentIdx);
                for (final Integer idx : currentNeigh) {
                    if (protectedNodes.contains(idx)) {
                        continue;
                    }
                    activeNodes.add(idx);
                    if (startNodes.contains(idx)) {
                        startNodes.remove(idx);
                        moreColors = true;
                    }
                }
            }
            if (!moreColors) {
                results.addAll(collected);
            }
        }
        return results;
    }

    private Set<Integer> getLigandSet(final Molecule graph, final Integer currentIdx) {
        final MolAtom a = graph.getAtom(currentIdx);
        final Set<Integer> r = new HashSet<Integer>();
        for (final MolAtom b: a.ligands()) {
            r.add(graph.indexOf(b));
        }
        return r;
    }

    /**
     * Adds atom i to its own sgroup's border list and records the brackets its crossing bond
     * leaves. crossBrack[i] takes the leading entries of sgInd[i] up to the outer atom's first
     * sgroup: sgInd[i] = {3, 1} with the outer atom in {1} gives {3}, and an outer atom in no
     * sgroup gives {3, 1}.
     */
    static void storeBorderAtomData(final Molecule mol, final int i, final int extAInd, final int[][] sgInd, final int[][] crossBrack, final IntVector[] headTailBorder, final IntVector[] borderAtoms) {
        if (sgInd[i] != null && sgInd[i].length != 0) {
            final int currSgInd = sgInd[i][0];
            borderAtoms[currSgInd].add(i);
            final int firstOuterBracket = sgInd[extAInd] != null && sgInd[extAInd].length > 0 ? sgInd[extAInd][0] : -1;
            final IntVector crossedBr = new IntVector();
            for (int b = 0; b < sgInd[i].length && sgInd[i][b] != firstOuterBracket; b++) {
                crossedBr.add(sgInd[i][b]);
            }
            crossBrack[i] = crossedBr.toArray();
            final Sgroup sg = mol.getSgroup(currSgInd);
            if (sg.getConnectivity() != 0 && sg instanceof RepeatingUnitSgroup) {
                final RepeatingUnitSgroup rsg = (RepeatingUnitSgroup) sg;
                final MolBond[] headBonds = rsg.getHeadCrossingBonds();
                final MolBond[] tailBonds = rsg.getTailCrossingBonds();
                if (headBonds != null && tailBonds != null) {
                    final MolAtom borderA = mol.getAtom(i);
                    final MolAtom outerA = mol.getAtom(extAInd);
                    final MolBond crossingB = borderA.getBondTo(outerA);
                    // The crossing bond is labelled head when it equals one of the first two head
                    // crossing bonds, otherwise tail.
                    if (crossingB == headBonds[0] || crossingB == headBonds[1]) {
                        headTailBorder[currSgInd].add(0);//0 head
                    } else {
                        headTailBorder[currSgInd].add(1);//1 tail
                    }
                }
            }
            return;
        }
    }

    /**
     * Returns the first neighbour, in bond order, that lies in no sgroup, or in a different first
     * sgroup without being nested deeper; returns -1 if there is none. Example: for an atom with
     * sgInd {2, 0}, a neighbour in {0} is returned and one in {1, 2, 0} is skipped. An atom with
     * several crossing bonds reports only one of them.
     */
    static int getExternalNeigh(final Molecule mol, final int i, final int[][] sgInd) {
        final MolAtom atom = mol.getAtom(i);
        final int[] sgV = sgInd[i];
        if (sgV == null || sgV.length == 0) {
            return -1;
        }
        for (int b = 0; b < atom.getBondCount(); b++) {
            final MolAtom other = atom.getBond(b).getOtherAtom(atom);
            final int otherInd = mol.indexOf(other);
            final int[] sgVOther = sgInd[otherInd];
            if (sgVOther == null || sgVOther.length == 0) {
                return otherInd;
            }
            if (sgV[0] != sgVOther[0] && sgV.length >= sgVOther.length) {
                return otherInd;
            }
        }
        return -1;
    }

    /**
     * True only when the atom's own sgroup is not a parent polymer and the outer atom is not a
     * star atom.
     */
    static boolean hasAtomEndgroup(final Molecule mol, final int i, final int extAInd, final int[][] sgInd) {
        if (sgInd[i] == null || sgInd[i].length <= 0) {
            return false;
        }
        final Sgroup atomsSg = mol.getSgroup(sgInd[i][0]);
        if (!PolymerMatcher.isParentPolymer(atomsSg)) {
            return mol.getAtom(extAInd).getAtno() != 133;
        }
        return false;
    }

    /**
     * Creates one empty vector per sgroup, indexed by sgroup index.
     */
    static IntVector[] initIntVectForSgroups(final Molecule mol) {
        final IntVector[] borderAtoms = new IntVector[mol.getSgroupCount()];
        for (int i = 0; i < borderAtoms.length; i++) {
            borderAtoms[i] = new IntVector();
        }
        return borderAtoms;
    }
}
