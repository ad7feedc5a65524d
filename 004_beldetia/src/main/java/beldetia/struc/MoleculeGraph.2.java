package beldetia.struc;
import beldetia.core.calculations.valencecheck.MoleculeWithValence;
import beldetia.core.calculations.valencecheck.ValenceCalculator;
import beldetia.core.calculations.valencecheck.ValenceCollection;
import beldetia.core.calculations.valencecheck.ValenceException;
import beldetia.core.spi.HydrogenizeIface;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.util.BondTable;
import beldetia.struc.gearch.MoleculeGraphGearch;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import java.io.Serializable;
import java.util.List;

@PublicApi
public class MoleculeGraph extends Object implements MoleculeWithValence<MolAtom>, MTransformable, StereoConstants, MoleculeForBuilder, Serializable {

    protected transient MoleculeGraph parentGraph;

    protected transient MolAtom[] theAtoms;
    protected transient int atomCount;
    protected transient MolBond[] theBonds;
    protected transient int bondCount;

    private transient int flags = 34;

    /**
     * Topology change counter, increased by {@link #resetCtab()} in this
     * graph and in all of its parents.
     */
    transient long grTopologyCC;

    protected transient int[][] ctab; // connection table
    protected transient BondTable btab;

    // cached gearch results, cleared when the topology changes
    public transient MoleculeGraphGearch gearch;

    protected transient MPropertyContainer propertyContainer;

    /**
     * Walks up the parentGraph chain so that every enclosing graph drops its cached ctab, btab and
     * gearch results and increases its change counters. Without this, a parent could keep serving
     * a connection table that no longer matches the child's topology.
     */
    protected void resetCtab() {
        MoleculeGraph p = this;
        do {
            p.ctab = null;
            p.btab = null;
            if (p.gearch != null) {
                p.gearch.clearResults();
            }
            p.incGrinvCC();
            ++(p.grTopologyCC);
            p = p.parentGraph;
        } while (p != null);
    }

    /**
     * Only increases the graph invariant counters along the getParent() chain; it leaves ctab,
     * btab and the topology counter alone, so it is meant for changes that do not alter
     * connectivity.
     */
    protected final void resetGrinvInParents() {
        MoleculeGraph p = this;
        do {
            p.incGrinvCC();
            p = p.getParent();
        } while (p != null);
    }

    /**
     * Rebuilds the connection table from the bond lists of the atoms,
     * keeping only neighbors and bonds that belong to this graph.
     */
    protected void regenCtab() {
        // Rebuilds the connection table from each atom's own bond list rather than from theBonds.
        // A neighbor is kept only if both the other atom and the bond resolve to an index in this
        // graph; a direct index is used when this graph owns the object, otherwise
        // findAtom/findBond looks it up. The row length k can therefore be smaller than the atom's
        // bond count, e.g. an atom with 3 bonds, one of them to an atom outside this graph, gets a
        // row of length 2.
        int[][] newCtab = new int[atomCount][];

        // One scratch buffer sized atomCount is reused for every row and then copied into an
        // exact-length array; an atom in a simple graph has at most atomCount - 1 neighbors.
        int[] tmp = new int[atomCount];
        for (int i = 0; i < atomCount; ++i) {
            MolAtom atom = theAtoms[i];
            int k = 0, numOfBonds = MoleculeUtil.getBondCount(atom);
            for (int j = 0; j < numOfBonds; ++j) {
                MolBond bond = MoleculeUtil.getBond(atom, j);
                MolAtom otherAtom = bond.getOtherAtom(atom);
                int indexOfOtherAtom = otherAtom.getParent() == this ? otherAtom.index : findAtom(otherAtom);
                if (indexOfOtherAtom >= 0) {
                    int indexOfBond = bond.getParent() == this ? bond.getIndex() : findBond(bond);
                    if (indexOfBond >= 0) {
                        tmp[k++] = indexOfOtherAtom;
                    }
                }
            }
            newCtab[i] = new int[k];
            System.arraycopy(tmp, 0, newCtab[i], 0, k);
        }
        ctab = newCtab;
    }

    protected void regenBtab() {
        // Each atom pair is visited twice, once from each end. The first visit records the bond
        // index for (i, other); the second visit reuses the index already stored for (other, i),
        // so both directions get the same value without a second findBond lookup.
        BondTable newBtab = BondTable.createBondTable(atomCount, bondCount);
        for (int i = 0; i < atomCount; ++i) {
            MolAtom atom = theAtoms[i];
            int numOfBonds = MoleculeUtil.getBondCount(atom);
            for (int j = 0; j < numOfBonds; ++j) {
                MolBond bond = MoleculeUtil.getBond(atom, j);
                MolAtom otherAtom = bond.getOtherAtom(atom);
                int indexOfOtherAtom = otherAtom.getParent() == this ? otherAtom.index : findAtom(otherAtom);
                if (indexOfOtherAtom >= 0) {
                    int indexOfBond = newBtab.getBondIndex(indexOfOtherAtom, i);
                    if (indexOfBond < 0) {
                        indexOfBond = bond.getParent() == this ? bond.getIndex() : findBond(bond);
                    }
                    if (indexOfBond >= 0) {
                        newBtab.setBondIndex(i, indexOfOtherAtom, indexOfBond);
                    }
                }
            }
        }
        btab = newBtab;
    }

    /**
     * Adds explicit hydrogen atoms to all atoms of this graph.
     *
     * @see #addExplicitHydrogens(int, MolAtom[])
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean addExplicitHydrogens(int f) {
        return addExplicitHydrogens(f, null);
    }

    /**
     * Adds explicit hydrogen atoms using the available hydrogenize service.
     *
     * @param atoms the atoms to process, null for all atoms
     * @return the result of the service, false if no service is available
     * @see beldetia.struc.MoleculeGraph#implicitizeHydrogens
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean addExplicitHydrogens(int f, MolAtom[] atoms) {
        HydrogenizeIface hydrogenize = HydrogenizeIface.instanceOrNull();
        if (hydrogenize != null) {
            return hydrogenize.addHAtoms(this, atoms, f);
        }
        return false;
    }

    /**
     * @param add true to add explicit hydrogens, false to remove them
     * @see #addExplicitHydrogens(int, MolAtom[])
     * @see #implicitizeHydrogens(int, MolAtom[])
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean hydrogenize(boolean add) {
        return add
                ? addExplicitHydrogens(0, null)
                : implicitizeHydrogens0(0x21, null, true);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void addExplicitLonePairs() {
        HydrogenizeIface hydrogenize = HydrogenizeIface.instanceOrNull();
        if (hydrogenize != null) {
            hydrogenize.addLonePairs(this, null);
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void removeExplicitLonePairs() {
        HydrogenizeIface hydrogenize = HydrogenizeIface.instanceOrNull();
        if (hydrogenize != null) {
            hydrogenize.removeLonePairs(this);
        }
    }

    /**
     * @see #implicitizeHydrogens(int, MolAtom[])
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final void implicitizeHydrogens(int f) {
        implicitizeHydrogens(f, null);
    }

    /**
     * Removes explicit hydrogen atoms of this graph, with checking enabled.
     *
     * @see beldetia.struc.MoleculeGraph#addExplicitHydrogens
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void implicitizeHydrogens(int f, MolAtom[] atoms) {
        implicitizeHydrogens(f, atoms, true);
    }

    /**
     * Removes explicit hydrogen atoms using the available hydrogenize service.
     *
     * @param atoms the atoms to process, null for all atoms
     * @param check passed on to the hydrogenize service
     * @see beldetia.struc.MoleculeGraph#addExplicitHydrogens
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void implicitizeHydrogens(int f, MolAtom[] atoms, boolean check) {
        implicitizeHydrogens0(f, atoms, check);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected boolean implicitizeHydrogens0(int f, MolAtom[] atoms, boolean check) {
        HydrogenizeIface hydrogenize = HydrogenizeIface.instanceOrNull();
        if (hydrogenize != null) {
            return hydrogenize.removeHAtoms(this, atoms, f, check);
        }
        return false;
    }

    public void fuse(MoleculeGraph graph, boolean check) {
        fuse0(graph, check);
    }

    public final void fuse(MoleculeGraph graph) {
        fuse(graph, true);
    }

    /**
     * Merges the atoms and bonds of g into this graph. When check is true, objects already present
     * are only re-pointed to this graph at their existing index and are not added again. When
     * check is false, every object is appended.
     */
    protected void fuse0(MoleculeGraph g, boolean check) {
        // Must run before atoms are added, because updateDim copies the dimension and absolute
        // stereo flag from g only while this graph is still empty.
        updateDim(g);

        // The counts are saved so the connection table is reset only if something was actually
        // added.
        int na = atomCount;
        int nb = bondCount;

        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom node = g.getAtom(i);
            int j = check ? indexOf(node) : -1;
            if (j < 0) {
                addAtom0(node);
            } else {
                node.parentGraph = this;
                node.index = j;
            }
        }
        for (int i = 0; i < g.getBondCount(); ++i) {
            MolBond edge = g.getBond(i);
            int edgeIndex = check ? indexOf(edge) : -1;
            if (edgeIndex < 0) {
                addBond0(edge);
                // When this graph owns the new bond, its endpoints that belong here also get the
                // bond in their own bond lists, unless the list already holds it. A valence check
                // runs only when add reports that one is needed, and only after both endpoints
                // have been updated.
                if (edge.getParent() == this) {
                    boolean checkAtom1 = false;
                    boolean checkAtom2 = false;
                    MolAtom atom1 = edge.getAtom1();
                    if (atom1.getParent() == this
                            && atom1.indexOf(edge) < 0
                            && contains(atom1)) {
                        checkAtom1 = atom1.add(edge);
                    }
                    MolAtom atom2 = edge.getAtom2();
                    if (atom2.getParent() == this
                            && atom2.indexOf(edge) < 0
                            && contains(atom2)) {
                        checkAtom2 = atom2.add(edge);
                    }
                    if (checkAtom1) {
                        atom1.valenceCheck();
                    }
                    if (checkAtom2) {
                        atom2.valenceCheck();
                    }
                }
            } else {
                edge.setParent(this);
                edge.setIndex(edgeIndex);
            }
        }

        if (atomCount != na || bondCount != nb) {
            resetCtab();
        }

        // Runs last, once the atoms and bonds of g are in place.
        updateTracker(g);
    }

    /**
     * Checks the consistency of this molecule graph.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void checkConsistency() {
        MoleculeUtil.checkConsistency(this);
    }

    /**
     * Throws a RuntimeException on the first inconsistency found. The rules checked are: every
     * bond listed by an atom belongs to this graph; the atoms' bond lists add up to exactly twice
     * the bond count, e.g. 3 bonds need 6 entries; every bond is known by some atom; no bond is a
     * loop; both endpoints belong to this graph; and no two distinct bonds are equal according to
     * MolBondUtil.equals. The last check is quadratic in the bond count.
     */
    protected void checkBondConsistency() {
        int bc = 0;
        boolean[] bondConsistencyArray = new boolean[getBondCount()];
        for (int i = 0; i < getAtomCount(); ++i) {
            MolAtom a = getAtom(i);
            for (int j = 0; j < a.getBondCount(); ++j) {
                MolBond b = a.getBond(j);
                int k = indexOf(b);
                if (k < 0) {
                    throw new RuntimeException(new Exception("structure does not contain " + b));
                }
                bondConsistencyArray[k] = true;
            }
            bc += a.getBondCount();
        }
        if (bc != 2 * getBondCount()) {
            throw new RuntimeException(new Exception("bond count is inconsistent"));
        }
        for (int i = 0; i < bondConsistencyArray.length; ++i) {
            if (!bondConsistencyArray[i]) {
                MolBond b = getBond(i);
                throw new RuntimeException(new Exception("bond " + i + " = " + b + " is not known by any atom"));
            }
        }
        for (int i = 0; i < getBondCount(); ++i) {
            MolBond b = getBond(i);
            if (b.getAtom1() == b.getAtom2()) {
                throw new RuntimeException(new Exception("bond " + i + " = " + b + " connects atom " + b.getAtom1() + " with itself"));
            }
            if (indexOf(b.getAtom1()) < 0) {
                throw new RuntimeException(new Exception("structure does not contain the first endpoint of bond " + i + " = " + b + " (" + b.getAtom1() + ")"));
            }
            if (indexOf(b.getAtom2()) < 0) {
                throw new RuntimeException(new Exception("structure does not contain the second endpoint of bond " + i + " = " + b + " (" + b.getAtom2() + ")"));
            }
        }
        for (MolBond bond1 : getBondArray()) {
            for (MolBond bond2 : getBondArray()) {
                if (bond1 != bond2 && MolBondUtil.equals(bond1, bond2)) {
                    throw new RuntimeException("Parallel bond detected between atoms: " + indexOf(bond1.getAtom1()) + " and " + indexOf(bond1.getAtom2()));
                }
            }
        }
    }

    /**
     * On an empty graph, the dimension and absolute stereo flag of m are taken over as they are.
     * Otherwise the dimension can only go up and the stereo flag is left unchanged.
     */
    protected final void updateDim(MoleculeGraph m) {
        int d = m.getDim();
        if (isEmpty()) {
            setDim(d);
            setAbsStereo(m.isAbsStereo());
        } else {
            if (d > getDim()) {
                setDim(d);
            }
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void mergeAtoms(MolAtom replacementAtom, MolAtom origAtom) {

        if (replacementAtom == origAtom) {
            return;
        }
        MolBond outer0 = null;
        MolBond outer1 = null;
        int maxRep = 0;
        int minRep = 0;
        // Link node data is saved before the bonds are rewired. If both atoms are link nodes,
        // origAtom's data takes precedence because it is read second. The outer bonds are looked
        // up again by reference after the merge.
        if (replacementAtom.isLinkNode()) {
            outer0 = replacementAtom.getBond(replacementAtom.getLinkNodeOuterAtom(0));
            outer1 = replacementAtom.getBond(replacementAtom.getLinkNodeOuterAtom(1));
            minRep = replacementAtom.getMinRepetitions();
            maxRep = replacementAtom.getMaxRepetitions();
        }
        if (origAtom.isLinkNode()) {
            outer0 = origAtom.getBond(origAtom.getLinkNodeOuterAtom(0));
            outer1 = origAtom.getBond(origAtom.getLinkNodeOuterAtom(1));
            minRep = origAtom.getMinRepetitions();
            maxRep = origAtom.getMaxRepetitions();
        }
        // let the graphics objects refer to the replacement atom instead of origAtom
        MDocument doc = getDocument();
        // A molecule inside a reaction may have no document of its own, so the reaction's document
        // is used for the graphics objects.
        if (doc == null && getParent() != null && getParent() instanceof RxnMolecule) {
            doc = getParent().getDocument();
        }

        if (doc != null) {
            doc.replaceAtomInGraphicsObjects(origAtom, replacementAtom);
        }

        // Iterates backwards because removeBond and the bond swaps below change origAtom's bond
        // list while the loop is running.
        for (int i = origAtom.bondCount - 1; i >= 0; --i) {
            MolBond bond = origAtom.theBonds[i];
            // The bond's index is taken before its endpoint is moved to replacementAtom, while the
            // bond is still in the state this graph knows it by.
            int molecularBondIndex = indexOf(bond);
            if (bond.getAtom1() == origAtom) {
                bond.setAtom1(replacementAtom);
            } else {
                bond.setAtom2(replacementAtom);
            }

            int bondIndex = -1;
            for (int bi = 0; bi < replacementAtom.bondCount; ++bi) {
                if (MolBondUtil.equals(replacementAtom.theBonds[bi], bond)) {
                    bondIndex = bi;
                    break;
                }
            }

            // the bond has become a loop at this point
            if (bond.getAtom1() == replacementAtom && bond.getAtom2() == replacementAtom) {
                if (molecularBondIndex >= 0) {
                    removeBond(molecularBondIndex);
                } else if (bondIndex >= 0) {
                    replacementAtom.removeBond(bondIndex);
                }
            } else if (bondIndex >= 0) {
                MolBond duplicateBond = replacementAtom.theBonds[bondIndex];

                // the original bond leads to replacementAtom as well
                if (bond.overridesAtMerge(duplicateBond)) {
                    replacementAtom.theBonds[bondIndex] = bond;
                } else {
                    MolBond tmp = duplicateBond;
                    duplicateBond = bond;
                    bond = tmp;
                }
                removeBond(duplicateBond);
                removeBond(bond);
                add(bond);
            } else // no conflicting bond to the replacement atom
            {
                if (contains(replacementAtom)) {
                    if (contains(bond)) {
                        boolean valenceCheck = replacementAtom.add(bond);
                        if (valenceCheck) {
                            replacementAtom.valenceCheck();
                        }
                    } else {
                        add(bond);
                    }
                } else {
                    // If replacementAtom is not in this graph yet, the bond is placed first in its
                    // own bond list only. It is added to the graph by the loop that runs after
                    // replacementAtom has been inserted.
                    replacementAtom.insertBond(0, bond);
                }
            }
        }

        origAtom.removeAllBonds();

        int origAtomIndex = indexOf(origAtom);
        if (origAtomIndex >= 0) {
            // If replacementAtom is already in the graph, origAtom's slot is deleted. Otherwise
            // replacementAtom takes over that slot, so the other atoms keep their indices.
            if (contains(replacementAtom)) {
                removeAtom(origAtomIndex);
            } else {
                setAtom(origAtomIndex, replacementAtom);
            }
        } else // origAtom is not in this graph
        {
            removeAtom(origAtom);
            if (!contains(replacementAtom)) {
                add(replacementAtom);
            }
        }

        for (int i = 0; i < replacementAtom.bondCount; ++i) {
            MolBond e = replacementAtom.theBonds[i];
            if (!contains(e)) {
                add(e);
            }
        }
        // The topology has changed in any case, so the cached tables of this graph and its parents
        // are reset before the outer bond indices are read again.
        resetCtab();
        if (outer0 != null) {
            int i0 = replacementAtom.indexOf(outer0);
            int i1 = replacementAtom.indexOf(outer1);
            // The link node settings are restored only if both outer bonds survived the merge.
            if (i0 != -1 && i1 != -1) {
                MolAtom ma = replacementAtom;
                ma.setLinkNodeOuterAtom(0, i0);
                ma.setLinkNodeOuterAtom(1, i1);
                ma.setMinRepetitions(minRep);
                ma.setMaxRepetitions(maxRep);
            }
        }
    }

    public boolean hasValenceError() {
        MoleculeGraph mg = getGraphUnion();
        for (int i = 0; i < mg.getAtomCount(); ++i) {
            MolAtom a = mg.getAtom(i);
            if (a.hasValenceError()) {
                return true;
            }
        }
        return false;
    }

    public void valenceCheck() {
        if (!isValenceCheckEnabled()) {
            return;
        }

        ValenceCalculator vc = new ValenceCalculator();

        // For a SelectionMolecule, implicit H counts are set from a free valence calculation over
        // this graph alone. An atom with an "h" or "H" query property gets 0 instead. Other graphs
        // check each atom of the union graph.
        if (this instanceof SelectionMolecule) {
            try {
                ValenceCollection<MolAtom> vcoll = vc.calculateFreeValenceElectronCount(this);
                for (MolAtom atom : vcoll.getContainedAtoms()) {
                    if (atom.getQPropAsInt("h") > -1 || atom.getQPropAsInt("H") > -1) {
                        atom.setImplicitHcount(0);
                    } else {
                        atom.setImplicitHBasedOnValence(vcoll.getValence(atom));
                    }
                }
            } catch (ValenceException ve) {
                throw new RuntimeException(ve);
            }

        } else {
            // valence check takes place in the union graph
            MoleculeGraph gu = getGraphUnion();
            for (int i = 0; i < gu.getAtomCount(); ++i) {
                gu.getAtom(i).valenceCheck();
            }
        }
    }

    private boolean isAromatic() {
        for (int i = 0; i < getBondCount(); i++) {
            if (getBond(i).getType() == 4) {
                return true;
            }
        }
        return false;
    }

    public void valenceCheck(List<MolAtom> v) {
        // 0x20 is the flag bit this method tests before checking valence. The initial flags value
        // 34 has it set.
        if ((flags & 0x20) != 0) {
            if (v == null) {
                valenceCheck();
            } else {
                for (MolAtom a : v) {
                    a.valenceCheck();
                }
            }
        }
    }

    /**
     * Check query properties for all atoms of this molecule.
     *
     * @param v if it is null then every atom of this molecule will be checked,
     * otherwise only the atoms on the list
     */
    public void qpropCheck(List<MolAtom> v) {
        if (v == null) {
            for (int i = 0; i < atomCount; ++i) {
                MolAtom a = theAtoms[i];
                a.qpropCheck();
            }
        } else {
            for (int i = 0; i < v.size(); ++i) {
                MolAtom a = v.get(i);
                a.qpropCheck();
            }
        }
    }

    /**
     * Compares this molecule to the given in a fast heuristic way.
     * Does not perform exact comparison.
     *
     * @see #getGrinv()
     */
    public boolean isSimilarTo(MoleculeGraph g) {
        // Both sides are compared as union graphs. Every atom of u must be matched to a different,
        // not yet used atom of g that has the same invariant and whose neighbors match by their
        // invariants. Only the first such candidate is tried, and the method returns false on the
        // first failed test rather than trying the next candidate, so this is a heuristic and
        // false negatives are possible.
        MoleculeGraph u = getGraphUnion();
        g = g.getGraphUnion();
        if (u.getAtomCount() != g.getAtomCount() || u.getBondCount() != g.getBondCount()) {
            return false;
        }
        int[] gi = u.getGrinv();
        int[] gj = g.getGrinv();
        int[][] unionCtab = u.getCtab();
        int[][] ctabg = g.getCtab();

        final boolean[] visited = new boolean[gj.length]; // atoms of g already matched

        for (int i = 0; i < gi.length; ++i) {
            MolAtom ai = u.getAtom(i);
            int j;

            for (j = 0; j < gj.length; ++j) {
                if (visited[j] || gj[j] != gi[i]) {
                    continue;
                }
                if (!testGraphInvEqualityInNeighbors(unionCtab[i], gi, ctabg[j], gj)) {
                    return false;
                }
                MolAtom aj = g.getAtom(j);
                if (!aj.haveEqualProperties(ai)) {
                    return false;
                }
                if (!aj.haveSimilarBonds(ai)) {
                    return false;
                }
                visited[j] = true;
                break;
            }
            if (j == gj.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Utility for <code>isSimilarTo()</code>.
     */
    private static boolean testGraphInvEqualityInNeighbors(int[] ctabi, int[] gi, int[] ctabj, int[] gj) {
        // Returns true if the neighbor invariants on both sides form the same multiset, counting
        // each neighbor only once. For example, invariants {5, 5, 7} match {7, 5, 5} but not {5,
        // 7, 7}.
        int n = ctabi.length;
        if (ctabj.length != n) {
            return false;
        }
        boolean[] visited = new boolean[n]; // initialized with false
        int m = 0;

        for (int k = 0; k < n; ++k) {
            int g = gj[ctabj[k]];
            for (int l = 0; l < n; ++l) {
                if (visited[l] || gi[ctabi[l]] != g) {
                    continue;
                }
                visited[l] = true;
                ++m;
                break;
            }
        }
        return m == n;
    }

    /**
     * Returns true if this molecule graph consists of only one atom.
     */
    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isAtom() {
        return getAtomCount() == 1;
    }

    /**
     * Returns true if this molecule graph has one bond and either no atoms or
     * two atoms of the same atomic number (0 or 6) without implicit H atoms
     * and query properties.
     */
    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isBond() {
        if (getBondCount() == 1) {
            if (getAtomCount() == 0) {
                return true;
            }
            if (getAtomCount() == 2) {
                MolAtom a1 = getAtom(0);
                MolAtom a2 = getAtom(1);
                int z1 = a1.getAtno();
                int z2 = a2.getAtno();
                final MolAtom[] atoms = {a1, a2};
                // Atoms are accepted only when both have the same atomic number, either 0 or 6.
                if (z1 == z2 && (z1 == 0 || z1 == 6)) {
                    if (!hasImplicitH(atoms) && !hasQueryProperties(atoms)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private boolean hasImplicitH(MolAtom[] atoms) {
        for (MolAtom atom : atoms) {
            if (atom.getImplicitHcount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private boolean hasQueryProperties(MolAtom[] atoms) {
        for (MolAtom atom : atoms) {
            if (atom.hasQProps()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this molecule graph is a simple cycle or ring.
     */
    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isRing() {
        // Every atom must have exactly two neighbors, and the walk from atom 0 must reach all
        // atoms. Two disjoint cycles therefore fail the visited test. Fewer than 3 atoms never
        // form a ring.
        int[][] localCtab = getCtab();
        int n = localCtab.length;
        if (n < 3) {
            return false;
        }

        for (int i = 0; i < n; ++i) {
            if (localCtab[i].length != 2) {
                return false;
            }
        }

        int i, j, k, k2;
        boolean[] visited = new boolean[n];
        visited[0] = true;
        // walk along the cycle starting from atom 0
        for (i = 1, k = 0; i < n; ++i) {
            for (j = 0; j < 2; ++j) {
                k2 = localCtab[k][j];
                if (!visited[k2]) {
                    k = k2;
                    visited[k] = true;
                    break;
                }
            }
        }
        for (i = 0; i < n; ++i) {
            if (!visited[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether this molecule graph is symmetric or not.
     *
     * @see #getGrinv()
     */
    public boolean isSymmetric() {
        // All graph invariants must be equal. An empty graph or a single atom counts as symmetric.
        int[] g = getGrinv();
        for (int i = 1; i < g.length; ++i) {
            if (g[i] != g[0]) {
                return false;
            }
        }
        return true;
    }

    public String getName() {
        return "";
    }

    public MPropertyContainer properties() {
        return propertyContainer;
    }

    public void revalidateCoordDependentProps() {
        properties().revalidateCoordDependents();
    }

    public int getAtomCount() {
        return atomCount;
    }

    /**
     * Counts atoms in the molecule graph with a specified atomic number.
     *
     * @param atomicNumber atomic number of the searched atoms (ie. 6 for carbon)
     * @return number of atoms with the passed atom number
     */
    public int getAtomCount(int atomicNumber) {
        int atomicNCount = 0;
        for (int i = 0; i < atomCount; ++i) {
            if (theAtoms[i].getAtno() == atomicNumber) {
                atomicNCount++;
            }
        }
        return atomicNCount;
    }

    public int getBondCount() {
        return bondCount;
    }

    /**
     * Returns the sum of the charges of the atoms of this molecule graph.
     */
    public int getFormalCharge() {
        int totalCharge = 0;
        for (int i = 0; i < getAtomCount(); ++i) {
            totalCharge += getAtom(i).getCharge();
        }
        return totalCharge;
    }

    /**
     * Returns the total charge of this molecule graph.
     */
    @Override
    public int getTotalCharge() {
        return getFormalCharge();
    }

    protected boolean isRealAtomParent() {
        return true;
    }

    public MolAtom getAtom(int n) {
        // Only the upper bound is checked here; a negative index fails in the array access itself.
        if (n >= atomCount) {
            throw new ArrayIndexOutOfBoundsException(n);
        }
        return theAtoms[n];
    }

    public MolBond getBond(int n) {
        if (n >= bondCount) {
            throw new ArrayIndexOutOfBoundsException(n);
        }
        return theBonds[n];
    }

    /**
     * Sets the atom at the given index and resets the connection table.
     */
    @Deprecated
    public void setAtom(int i, MolAtom atom) {
        setAtom0(i, atom);
        resetCtab();
    }

    /**
     * @see #setAtom(int, MolAtom)
     */
    @Deprecated
    public final void insertAtom(int i, MolAtom atom) {
        // Opens a null slot at i and then fills it, so the atoms from i onward shift by one place.
        insertNullAtoms(i, 1);
        setAtom(i, atom);
    }
}
