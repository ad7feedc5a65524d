package beldetia.struc;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.MProgressMonitor;
import beldetia.core.calculations.Aromata;
import beldetia.core.calculations.CHuckelAromatization;
import beldetia.core.calculations.DearomatizePlus;
import beldetia.core.calculations.ElementalAnalysisCalc;
import beldetia.core.calculations.LonePairCounter;
import beldetia.core.calculations.valencecheck.MoleculeWithValence;
import beldetia.core.spi.CleanerIface;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.util.BondTable;
import beldetia.struc.gearch.MoleculeGraphGearch;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;

@PublicApi
public class MoleculeGraph
        implements MoleculeWithValence<MolAtom>, MTransformable, StereoConstants, MoleculeForBuilder, Serializable {

    protected transient MolAtom[] theAtoms;
    protected transient int atomCount;
    protected transient MolBond[] theBonds;
    protected transient int bondCount;
    protected transient double orix; // origo x
    protected transient double oriy; // origo y
    protected transient double oriz; // origo z

    private transient int flags = 34;

    protected transient long grinvCC;
    protected transient List<Object[]> cacheMemory;
    protected transient int[][] ctab;
    protected transient BondTable btab;

    public transient MoleculeGraphGearch gearch;

    private transient beldetia.core.calculations.Parity parityModule;
    private transient Aromata aromataModule; // Module for aromatization

    private transient int[] lonePairCounts;
    private transient long lonePairCountsGrinvCC;
    private transient int[] explicitLonePairCounts;

    /**
     * Decides whether an atom can carry cis/trans stereo, looking at every neighbor except
     * excludedIdx, which is the double-bond partner. When grchk is true, the remaining neighbors
     * must also differ in their graph invariants.
     */
    private boolean canBeCTAtom(int atomIdx, int[] neighbors, BondTable bondTable, int excludedIdx, boolean grchk) {
        int nSingles = 0;
        int nExpH = 0;
        for (int i = 0; i < neighbors.length; i++) {
            int neighborIdx = neighbors[i];
            if (neighborIdx != excludedIdx) {
                int bondType = getBond(bondTable.getBondIndex(atomIdx, neighborIdx)).getType();
                // A bond that cannot count as a cis/trans single bond, and is not of type 9, rules
                // the atom out at once.
                if (!MolBond.CAN_BE_CTSINGLE[bondType] && bondType != 9) {
                    return false;
                }
                nSingles++;
                MolAtom aa = getAtom(neighborIdx);
                if (aa.isPlainHydrogen()) {
                    nExpH++;
                }
            }
        }

        // If every counted neighbor is an explicit plain hydrogen, there is nothing to tell apart.
        // Such an atom is accepted only when grchk is false and it has one or two neighbors.
        if (nSingles == nExpH) {
            if (!grchk && ((nSingles == 1) || (nSingles == 2))) {
                return true;
            } else {
                return false;
            }
        } else if (nSingles == 1) {
            nSingles = 2;
        }
        if (nSingles == 2) {
            if (grchk) {
                // The graph invariants are recomputed for the whole molecule on every call with
                // grchk set. The array must be sized by the atom count, because neighbor indices
                // point into it.
                int[] g = new int[getAtomCount()];
                getGrinv(g, 3);

                // the remaining neighbors must be topologically different
                for (int i = 1; i < neighbors.length; i++) {
                    int neighborIdx = neighbors[i];
                    if (neighborIdx != excludedIdx) {
                        for (int j = 0; j < i; j++) {
                            int otherIdx = neighbors[j];
                            if ((otherIdx != excludedIdx) && (g[neighborIdx] == g[otherIdx])) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    //-------------------------------------------------
    // Lone-pair counting
    //-------------------------------------------------

    /**
     * Returns the lone pair count of an atom, recalculated when the molecule has changed.
     *
     * @param index position of the atom in the molecule
     * @return the count of lone pairs
     */
    @Deprecated
    public int getLonePairCount(int index) {
        // The cached counts are reused only while grinvCC matches the value stored when they were
        // computed. Any change to the molecule that updates grinvCC forces the counter to run
        // again.
        if (lonePairCounts == null || grinvCC != lonePairCountsGrinvCC) {
            callLonePairCounter();
        }
        return lonePairCounts[index];
    }

    /**
     * Fills both the total and the explicit lone pair arrays from one counter. It records grinvCC
     * so that getLonePairCount can tell when the arrays are stale.
     */
    private void callLonePairCounter() {
        LonePairCounter mod = new LonePairCounter();
        lonePairCounts = mod.getLonePairCount(this);
        explicitLonePairCounts = mod.getExplicitLonePairCount(this);
        lonePairCountsGrinvCC = grinvCC;
    }

    /**
     * Returns the number of explicit lone pair atoms attached to an atom.
     *
     * @param index position of the atom in the molecule
     * @return the count of explicit lone pairs
     */
    @Deprecated
    public int getExplicitLonePairCount(int index) {
        // Unlike getLonePairCount, this cache is not checked against grinvCC. It is rebuilt only
        // when it is missing or too short for the index.
        if (explicitLonePairCounts == null) {
            setExistingLPCount();
        }
        // An index past the cached length means atoms were added after the array was built. The
        // array is then rebuilt at the current size, and an index still out of range throws.
        if (index < explicitLonePairCounts.length) {
            return explicitLonePairCounts[index];
        } else {
            // if a new atom was added after molecule creation
            setExistingLPCount();
            return explicitLonePairCounts[index];
        }
    }

    /**
     * Sets the counts of already present lone pairs for each atom of the molecule.
     */
    private void setExistingLPCount() {
        // Counts are taken over the graph union, so indices refer to the union's atoms. Atomic
        // number 130 is the one this class uses to mark a lone pair atom.
        MoleculeGraph m = getGraphUnion();
        explicitLonePairCounts = new int[m.getAtomCount()];
        for (int i = 0; i < explicitLonePairCounts.length; i++) {
            MolAtom atom = m.getAtom(i);
            for (int j = 0; j < atom.getBondCount(); j++) {
                if (atom.getLigand(j).getAtno() == 130) {
                    explicitLonePairCounts[i]++;
                }
            }
        }
    }


    //-------------------------------------------------
    // Aromatization
    //-------------------------------------------------

    /**
     * (De-)aromatizes the molecule.
     *
     * @param aromatic if true, aromatize, otherwise dearomatize
     */
    public void aromatize(boolean aromatic) throws SecurityException {
        if (aromatic) {
            aromatize();
        } else {
            dearomatize();
        }
    }

    /**
     * Calls the {@link #aromatize(int)} method with method 2.
     */
    public final void aromatize() {
        aromatize(2);
    }

    /**
     * Calls the {@link #dearomatize(int)} method with method 0.
     *
     * @return if the dearomatization was successful or not
     */
    public boolean dearomatize() {
        return dearomatize(0);
    }


    /**
     * Tries to replace the aromatic bonds with single or double aliphatic bonds.
     * With methods 1 and 2 only a Hückel check is performed; method 2 throws
     * a RuntimeException if the check fails.
     *
     * @param method dearomatization method
     * @return if the dearomatization was successful or not
     */
    public boolean dearomatize(int method) {
        DearomatizePlus c = new DearomatizePlus();
        boolean success;
        // Methods 1 and 2 only run the Hückel check and leave the bonds unchanged. Any other
        // method value performs the actual dearomatization.
        if (method == 1 || method == 2) {
            success = c.huckelCheck(this);
            if (method == 2 && !success) {
                throw new RuntimeException("Not Aromatic");
            }
        } else {
            success = c.dearomatize(this);
        }
        return success;
    }

    /**
     * Aromatizes the molecule with the given method, checking ambiguity.
     *
     * @param method the aromatization method
     */
    public void aromatize(int method) {
        aromatize(method, true);
    }

    /**
     * Method 6 uses Hückel aromatization on a separate result and copies its bond types back by
     * index. Methods 1 to 3 are skipped when the module's stored grinvCC for that method still
     * matches this molecule. Methods 4 and 5 always run, and any other value throws
     * IllegalArgumentException.
     */
    public void aromatize(int method, boolean checkAmbiguity) {
        if (method == 6) {
            CHuckelAromatization huckelAromatization = new CHuckelAromatization();
            MoleculeGraph aromaticmol = huckelAromatization.aromatize(this);
            // Valence checking is switched off while the bond types are copied one by one, so that
            // intermediate states are not checked. It is switched back on afterwards whether or
            // not it was on before.
            setValenceCheckEnabled(false);
            // This assumes the result has the same bond order and at least as many bonds as this
            // molecule.
            for (int i = 0; i < getBondCount(); i++) {
                getBond(i).setType(aromaticmol.getBond(i).getType());
            }
            setValenceCheckEnabled(true);
        } else {
            if (aromataModule == null) {
                aromataModule = new Aromata();
            }
            // The aromatization module is shared between calls, so the ambiguity setting is
            // applied again each time.
            aromataModule.setAmbiguousGeneralAromatization(checkAmbiguity);
            // Aromatize only if necessary
            if (method == 2) {
                if (!isGrinvCCValid() || aromataModule.getGeneralGrinvCC() != grinvCC) {
                    aromataModule.setMol(this);
                    aromataModule.generalAromatize(); // GENERAL
                    // The grinvCC is stored only after aromatizing, so a failed run leaves the
                    // cache invalid and the next call retries.
                    aromataModule.setGeneralGrinvCC(grinvCC);
                }
            } else if (method == 1) {
                if (!isGrinvCCValid() || aromataModule.getBasicGrinvCC() != grinvCC) {
                    aromataModule.setMol(this);
                    aromataModule.basicAromatize(); // BASIC
                    aromataModule.setBasicGrinvCC(grinvCC);
                }
            } else if (method == 3) {
                if (!isGrinvCCValid() || aromataModule.getMDLGrinvCC() != grinvCC) {
                    aromataModule.setMol(this);
                    aromataModule.mdlAromatize(); // MDL
                    aromataModule.setMDLGrinvCC(grinvCC);
                }
            } else if (method == 4) {
                aromataModule.setMol(this);
                aromataModule.substrAromatize(); // SUBSTR
            } else if (method == 5) {
                aromataModule.setMol(this);
                aromataModule.ambigAromatize(); // AMBIGUOUS
            } else {
                throw new IllegalArgumentException("Unknown aromatization method " + method);
            }
        }
    }

    // ---------------------------------------------------------------
    // Hybridization
    // ---------------------------------------------------------------

    /**
     * Determines the hybridization state of all atoms in the molecule.
     */
    public void calcHybridization() {
        int connNum;
        MolAtom a;
        MolBond b;
        // Atoms with atomic number 2 or below get state 1. Atoms with query bonds get state 0 and
        // aromatic atoms get state 3. Other atoms start at 4, lose 1 per double bond and 2 per
        // triple bond, and anything outside 2 to 4 maps to 0. For example, one triple bond gives 4
        // - 2 = 2, and two double bonds also give 2.
        for (int i = 0; i < getAtomCount(); i++) { // atoms
            a = getAtom(i);
            if (a.getAtno() <= 2) { // s atom
                a.setHybridizationState(1);
            } else if (a.hasQueryBonds()) { // query bonds
                a.setHybridizationState(0);
            } else if (a.hasAromaticBond()) { // sp2 aromatic atom
                a.setHybridizationState(3);
            } else {
                connNum = 4; // sp3
                for (int j = 0; j < a.getBondCount(); j++) { // aliphatic bonds
                    b = a.getBond(j);
                    if (b.getType() == 2) {
                        connNum--;
                    }
                    if (b.getType() == 3) {
                        connNum -= 2;
                    }
                }
                switch (connNum) {
                    case 2:
                        a.setHybridizationState(2);
                        break;
                    case 3:
                        a.setHybridizationState(3);
                        break;
                    case 4:
                        a.setHybridizationState(4);
                        break;
                    default:
                        a.setHybridizationState(0);
                        break;
                }
            }
        }
    }

    // ================================================
    // Some methods to access elemental analysis module
    // ================================================

    public String getFormula() {
        ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();
        elemanal.setMolecule(this);
        return elemanal.formula();
    }

    public double getMass() {
        ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();
        elemanal.setMolecule(this);
        return elemanal.mass();
    }

    public double getExactMass() {
        ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();
        elemanal.setMolecule(this);
        return elemanal.exactMass();
    }

    /**
     * Makes a similar instance of the molecule graph.
     *
     * @param g the destination molecule
     */
    protected void makeItSimilar(MoleculeGraph g) {
        // Only the origin and flags are copied, never atoms, bonds or caches.
        g.orix = orix;
        g.oriy = oriy;
        g.oriz = oriz;
        g.flags = flags;
    }

    /**
     * Creates a new, empty instance of a <code>MoleculeGraph</code>
     * with the origin and flags of this instance.
     *
     * @return the new instance of a similar MoleculeGraph
     */
    public MoleculeGraph newInstance() {
        MoleculeGraph m = new MoleculeGraph();
        makeItSimilar(m);
        return m;
    }

    /**
     * Returns the union of all graphs, which is this graph here.
     *
     * @return this
     */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    /**
     * Returns the index of the atom in this molecule.
     *
     * @param atom the atom
     * @return the index or -1 if the atom was not found in this molecule
     */
    public int indexOf(MolAtom atom) {
        // An atom owned by this graph reports its stored index directly. Otherwise the arrays are
        // searched, which returns -1 when the atom is absent.
        int i = atom.getParent() == this ? atom.index : findAtom(atom);
        return i;
    }


    /**
     * Returns the index of the given bond in this molecule.
     *
     * @param bond the bond
     * @return the index or -1 if the bond was not found
     */
    public int indexOf(MolBond bond) {
        return bond.getParent() == this ? bond.getIndex() : findBond(bond);
    }


    protected final int findAtom(MolAtom atom) {
        return findInArray(theAtoms, null, atomCount, atom);
    }

    protected final int findBond(MolBond bond) {
        MolBond b;
        for (int i = 0; i < bondCount; i++) {
            b = theBonds[i];
            // The match uses equals rather than identity, so a bond that compares equal counts as
            // found.
            if (b.equals(bond)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns <code>true</code> if the atom is contained in this molecule.
     *
     * @param atom the MoleculeGraph atom
     */
    public boolean contains(MolAtom atom) {
        return indexOf(atom) != -1;
    }

    /**
     * Returns <code>true</code> if the bond is contained in this molecule.
     *
     * @param bond the MoleculeGraph bond
     */
    public boolean contains(MolBond bond) {
        return indexOf(bond) != -1;
    }

    /**
     * Returns <code>true</code> if all the atoms of the other
     * MoleculeGraph are also contained in this one, and it has at least one atom.
     *
     * @param graph the other MoleculeGraph
     */
    public boolean contains(MoleculeGraph graph) {
        // An empty other graph yields false, even though it is trivially contained.
        graph = graph.getGraphUnion();
        int n = graph.getAtomCount();
        for (int i = 0; i < n; i++) {
            if (indexOf(graph.getAtom(i)) < 0) {
                return false;
            }
        }
        return n != 0;
    }

    /**
     * @return {@code true} if this is an empty graph.
     */
    public boolean isEmpty() {
        return getAtomCount() == 0 && getBondCount() == 0;
    }

    /**
     * Returns all the subgraphs in this graph.
     *
     * @return all the subgraphs in this graph, or only itself
     */
    public final MoleculeGraph[] getSubGraphs() {
        int n = this.getSubGraphCount();
        MoleculeGraph[] m = new MoleculeGraph[n];
        getSubGraphs(m, 0);
        return m;
    }

    protected int getSubGraphCount() {
        return 1;
    }

    protected void getSubGraphs(MoleculeGraph[] m, int off) {
        m[off] = this;
    }


    /**
     * Adds all the atoms and bonds of this instance to the given
     * MoleculeGraph instance.
     *
     * @param s the MoleculeGraph instance to be filled
     */
    protected void addAtomsAndBondsTo(MoleculeGraph s) {
        for (int i = 0; i < getAtomCount(); i++) {
            s.add(theAtoms[i]);
        }
        for (int i = 0; i < getBondCount(); i++) {
            s.add(theBonds[i]);
        }
    }

    /**
     * Tells the caller if the molecular graph has explicit lone pairs.
     *
     * @return true if at least one explicit lone pair is found, otherwise false.
     * @deprecated this method might be removed in the future
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean hasExplicitLonePairs() {
        MoleculeGraph m = getGraphUnion();
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (m.getAtom(i).getAtno() == 130) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the caller if the molecular graph contain implicit hydrogens.
     *
     * @return {@code true} if at least one implicit hydrogens is found, otherwise {@code false}
     */
    public boolean hasImplicitH() {
        for (int x = 0; x < this.getAtomCount(); x++) {
            if ((this.getAtom(x)).getImplicitHcount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the caller if the molecular graph contains atom set.
     *
     * @return {@code true} if at least one atom has the property set, otherwise {@code false}
     */
    public boolean hasAtomSet() {
        for (int i = 0; i < getAtomCount(); i++) {
            if (getAtom(i).getSetSeq() != 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Tells the caller if the molecular graph contains bond set.
     *
     * @return {@code true} if at least one bond has the property set, otherwise {@code false}
     */
    public boolean hasBondSet() {
        for (int i = 0; i < getBondCount(); i++) {
            if (getBond(i).getSetSeq() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the caller if the molecular graph contains atoms with extra labels.
     *
     * @return {@code true} if at least one atom has a non-null label, otherwise {@code false}
     */
    public boolean hasExtraLabelSet() {
        boolean hasSet = false;
        // The loop stops at the first atom that has an extra label.
        for (int i = 0; !hasSet && i < getAtomCount(); i++) {
            hasSet = getAtom(i).getExtraLabel() != null;
        }
        return hasSet;
    }

    /**
     * Regenerates the coordinates of the <code>MoleculeGraph</code>
     * in the given dimension.
     *
     * @param dim  the resulting dimensionality of the molecule: 2 for 2D, 3 for 3D
     * @param pars options for the cleaner
     * @return true if clean performed
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean clean(int dim, String pars) {
        return clean(dim, pars, null);
    }

    /**
     * Cleans the molecule in 2D; the template is not used.
     *
     * @param template ignored
     * @param pars     options for the cleaner
     * @return true if the molecule was cleaned up
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean partialClean(Molecule[] template, String pars) {
        return clean(2, pars);
    }

    /**
     * Partially cleans the molecule using a template structure.
     *
     * @param template the template structure
     * @param map      atom mapping to the template
     * @param pars     options for the cleaner
     * @return true if the molecule was cleaned, false if no cleaner is available
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean partialClean(MoleculeGraph template, int[] map, String pars) {
        // The SecurityException is rethrown unchanged. A null cleaner leads to false rather than
        // an exception.
        CleanerIface cleaner = null;
        try {
            cleaner = CleanerIface.instanceOrNull();
        } catch (SecurityException sex) {
            throw sex;
        }
        if (cleaner != null) {
            return cleaner.partialClean(this, template, map, pars);
        } else {
            return false;
        }
    }

    /**
     * Partially cleans the molecule, keeping the given atoms fixed.
     *
     * @param dim   the dimension
     * @param fixed indices of the fixed atoms
     * @param pars  options for the cleaner
     * @return true if the molecule was cleaned, false if no cleaner is available
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean partialClean(int dim, int[] fixed, String pars) {
        CleanerIface cleaner = null;
        try {
            cleaner = CleanerIface.instanceOrNull();
        } catch (SecurityException sex) {
            throw sex;
        }
        if (cleaner != null) {
            return cleaner.partialClean(this, dim, fixed, pars);
        } else {
            return false;
        }
    }

    /**
     * Regenerates the coordinates of the <code>MoleculeGraph</code>
     * in the given dimension.
     *
     * @param dim  the resulting dimensionality of the molecule: 2 for 2D, 3 for 3D
     * @param pars options for the cleaner
     * @param pmon progress monitor, may be null
     * @return true if the molecule was cleaned, false if no cleaner is available
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean clean(int dim, String pars, MProgressMonitor pmon) {

        CleanerIface cleaner = null;
        try {
            cleaner = CleanerIface.instanceOrNull();
        } catch (SecurityException sex) {
            throw sex;
        }
        if (cleaner != null) {
            return cleaner.clean(this, dim, pars, pmon);
        } else {
            return false;
        }
    }

    /**
     * Resets the stereo information of the molecule. In 2D the parities are
     * reset by the parity module, in 3D the bond parity flags are cleared.
     *
     * @return the result of the parity reset in 2D, true in 3D, false otherwise
     */
    public boolean stereoClean() {
        // In 2D the parity module is created once and only rebound to this molecule when a
        // recalculation is needed. Any dimension other than 2 or 3 returns false with no change.
        if (getDim() == 2) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
                parityModule.setMolecule(this);
            }
            if (isParityRecalculationNeeded()) {
                parityModule.setMolecule(this);
            }
            return parityModule.resetParity();
        } else if (getDim() == 3) {
            for (int i = getBondCount() - 1; i >= 0; i--) {
                MolBond b = getBond(i);
                // Only bonds whose parity bits, 0x30 (48), are not both set get those bits
                // cleared.
                if ((b.getFlags() & 0x30) != 48) {
                    b.setFlags(0, 48); // reset bond parity flags
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Not every MoleculeGraph is able to provide the current grinvCC value,
     * the return value in this implementation is always <code>true</code>.
     *
     * @return <code>true</code> if the grinvCC is valid
     */
    protected boolean isGrinvCCValid() {
        return true;
    }

    /**
     * Returns the rings of the molecule found by the aromatization module.
     *
     * @param aromatizationType aromatization type
     * @param onlyAromrings     aromatic rings only
     * @param aromatize         aromatize
     * @param maxRingSize       maximum ring size
     * @param ringsLimit        maximum number of rings
     * @return the rings computed by the aromatization module
     */
    public int[][][] getAromaticAndAliphaticRings(int aromatizationType, boolean onlyAromrings, boolean aromatize, int maxRingSize, int ringsLimit) {
        // Rings are recomputed on every call, and setMol rebinds the shared module to this
        // molecule.
        if (aromataModule == null) {
            aromataModule = new Aromata();
        }
        aromataModule.setMol(this);
        aromataModule.aromatize(aromatize, onlyAromrings, maxRingSize, ringsLimit, aromatizationType, true);
        return aromataModule.getRings();
    }

    /**
     * Groups atoms by their owning graph, counting how many atoms of each graph appear here. A
     * parent that has more atoms than appear here is replaced by a selection holding just these
     * atoms. The selection also gets the bonds whose other end is already in it.
     */
    private MoleculeGraph[] getSubstructures() {
        ArrayList<MoleculeGraph> substructures = new ArrayList<>();
        IntVector atomCounts = new IntVector();
        int count = getAtomCount();
        int i;
        for (i = 0; i < count; ++i) {
            MolAtom atom = getAtom(i);
            MoleculeGraph structure = atom.getParent();
            int index = substructures.indexOf(structure);
            if (index == -1) {
                substructures.add(structure);
                atomCounts.add(1);
            } else {
                // atomCounts is kept parallel to substructures and uses the same index.
                int atomCount = atomCounts.get(index) + 1;
                atomCounts.set(index, atomCount);
            }
        }
        // parents only partly covered are replaced by selections
        Hashtable<MoleculeGraph, SelectionMolecule> map = null;
        for (i = substructures.size() - 1; i >= 0; --i) {
            if (substructures.get(i).getAtomCount() > atomCounts.get(i)) {
                if (map == null) {
                    map = new Hashtable<>();
                }
                SelectionMolecule sel = new SelectionMolecule();
                map.put(substructures.get(i), sel);
                substructures.set(i, sel);
            }
        }
        if (map != null) {
            for (i = 0; i < count; ++i) {
                MolAtom atom = getAtom(i);
                SelectionMolecule sel = map.get(atom.getParent());
                if (sel != null) {
                    sel.add(atom);
                    // A bond is added when its second atom is added, so each bond inside the
                    // selection is added once.
                    for (int j = atom.getBondCount() - 1; j >= 0; --j) {
                        MolBond bond = atom.getBond(j);
                        if (sel.indexOf(bond.getOtherAtom(atom)) != -1) {
                            sel.add(bond);
                        }
                    }
                }
            }
        }
        return substructures.toArray(new MoleculeGraph[substructures.size()]);
    }

    // ================================================
    // Ring search
    // ================================================


    /**
     * Returns the smallest set of smallest rings in atom indices.
     */
    public final int[][] getSSSR() {
        // The ring finder is created lazily, on first use.
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getSSSR();
    }

    /**
     * Returns the candidate set of smallest rings in atom indices.
     */
    public final int[][] getCSSR() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getCSSR();
    }

    /**
     * Returns the smallest set of smallest rings in bond indices.
     */
    public final int[][] getSSSRBonds() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getSSSRBonds();
    }

    /**
     * Returns for each atom the indices of the smallest set of smallest rings
     * the atom is part of.
     */
    public int[][] getSSSRIdxesForAtoms() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getSSSRIdxesForAtoms();
    }

    /**
     * Returns for each atom the indices of the candidate set of smallest rings
     * the atom is part of.
     */
    public int[][] getCSSRIdxesForAtoms() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getCSSRIdxesForAtoms();
    }

    /**
     * Returns the set of bonds taking part in the smallest set of smallest rings.
     */
    public BitSet getSSSRBondSet() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getSSSRBondSet();
    }

    /**
     * Returns the smallest set of smallest rings as a BitSet array of bond indices.
     */
    public final BitSet[] getSSSRBondsAsBitSet() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getSSSRBondsAsBitSet();
    }

    /**
     * Returns the set of bonds taking part in the smallest set of smallest rings
     * as a long array.
     */
    @Deprecated
    public long[] getSSSRBondSetInLong() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getSSSRBondSetInLong();
    }

    /**
     * Returns for each atom the size of the smallest ring it belongs to.
     */
    public int[] getSmallestRingSizeForIdx() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getSmallestRingSizeForIdx();
    }

    /**
     * @param idx the bond index in the molecule
     * @return <code>true</code> if the bond with <code>idx</code> is in a ring
     */
    public boolean isRingBond(int idx) {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.isRingBond(idx);
    }

    /**
     * Returns with the count of all implicit hydrogens of the atoms in
     * this molecule.
     */
    public int getImplicitHcount() {
        int hcount = 0;
        for (int i = getAtomCount() - 1; i >= 0; i--) {
            hcount += getAtom(i).getImplicitHcount();
        }
        return hcount;
    }

    /**
     * Returns with the number of explicit hydrogen atoms in
     * this molecule.
     */
    public int getExplicitHcount() {
        int hcount = 0;
        for (int i = getAtomCount() - 1; i >= 0; i--) {
            if (getAtom(i).getAtno() == 1) {
                hcount++;
            }
        }
        return hcount;
    }

    /**
     * Finds the atom in this molecule graph that corresponds to a clone of an atom.
     * Candidates must have equal properties and location; if this is ambiguous,
     * they must also have similar bonds.
     *
     * @param a the copy of the original reference
     * @return returns with the found object, or <code>null</code> if the
     * reference could not be restored
     */
    public MolAtom findAtomClone(MolAtom a) {
        if (a == null)
            return null;
        DPoint3 pa = a.getLocation();
        DPoint3 paa = new DPoint3(0, 0, 0);
        List<MolAtom> v = new ArrayList<MolAtom>();
        MoleculeGraph umol = getGraphUnion();
        for (int i = 0; i < umol.getAtomCount(); i++) {
            MolAtom aa = umol.getAtom(i);
            // The original atom itself, if present, returns at once. Otherwise candidates need
            // equal properties and an identical location.
            if (aa == a) return a; // quick test
            if (aa.haveEqualProperties(a)) {
                aa.getLocation(paa);
                if (paa.equals(pa))
                    v.add(aa);
            }
        }
        if (v.size() == 1) {
            return v.get(0);
        }
        // narrow down the candidates by their bonds
        for (int i = v.size() - 1; i >= 0; i--) {
            MolAtom aa = v.get(i);
            if (!aa.haveSimilarBonds(a)) {
                v.remove(i);
            }
        }
        if (v.size() == 1) {
            return v.get(0);
        }
        return null;
    }

    /**
     * Checks that no ring of the smallest set of smallest rings contains both
     * an inner and an outer neighbor of the link node atom.
     *
     * @param linkAtomIdx the index of the link node atom
     * @param outer1      the ligand index of the 1st outer atom
     * @param outer2      the ligand index of the 2nd outer atom
     * @return true if the link node is valid
     */
    public boolean isValidLinkNode(int linkAtomIdx, int outer1, int outer2) {
        // outer atoms not given
        if (outer1 == -1 || outer2 == -1) return false;

        MolAtom linkAtom = getAtom(linkAtomIdx);
        int[] outAtomIdx = new int[2];
        outAtomIdx[0] = indexOf(linkAtom.getLigand(outer1));
        outAtomIdx[1] = indexOf(linkAtom.getLigand(outer2));
        // With exactly two ligands, both are outer, so there is no inner neighbor to conflict
        // with.
        if (linkAtom.getBondCount() == outAtomIdx.length) {
            return true;
        }

        // Inner neighbors are the ligands not chosen as outer atoms. For example, 4 bonds give 2
        // inner atoms.
        int[] inAtomIdx = new int[linkAtom.getBondCount() - outAtomIdx.length];
        for (int i = 0, j = 0; j < linkAtom.getBondCount(); j++) {
            int ligand = indexOf(linkAtom.getLigand(j));
            if (!ArrayTools.contains(outAtomIdx, ligand)) {
                inAtomIdx[i] = ligand;
                i++;
            }
        }

        int[][] sssr = this.getSSSR();
        // A null SSSR is taken as no ring constraint.
        if (sssr == null) {
            return true;
        }

        for (int j = 0; j < inAtomIdx.length; j++) {
            int inAtom = inAtomIdx[j];
            for (int k = 0; k < outAtomIdx.length; k++) {
                int outAtom = outAtomIdx[k];
                for (int l = 0; l < sssr.length; l++) {
                    int[] ring = sssr[l];
                    if (ArrayTools.contains(ring, inAtom) &&
                            ArrayTools.contains(ring, outAtom)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Sets the first valid pair of outer atoms for the link node atom.
     *
     * @param atom the link node atom
     * @throws IllegalArgumentException if no valid pair of outer atoms exists
     * @see #isValidLinkNode(int, int, int)
     */
    public void setLinkNodeDefaultOuters(MolAtom atom) {
        int bondCount = atom.getBondCount();
        if (bondCount == 2) {
            // two ligands: both are outer atoms
            atom.setLinkNodeDefaultOuters();
            return;
        }

        boolean found = false;
        int[] outers = new int[2];
        int linkAtomIdx = this.indexOf(atom);
        // Pairs are tried in lexicographic order with the first index lower, so the first valid
        // pair is stored. For example, with 3 bonds the order is (0,1), (0,2), (1,2).
        for (outers[0] = 0; outers[0] < bondCount; outers[0]++) {
            for (outers[1] = outers[0] + 1; outers[1] < bondCount; outers[1]++) {
                if (isValidLinkNode(linkAtomIdx, outers[0], outers[1])) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        if (found) {
            atom.setLinkNodeOuterAtom(0, outers[0]);
            atom.setLinkNodeOuterAtom(1, outers[1]);
        } else {
            throw new IllegalArgumentException(
                    "Link node cannot be created from the specified configuration!");
        }
    }


    /**
     * Returns the x, y, z coordinates of the atom.
     *
     * @param ma the atom
     * @return the atom's coordinates
     */
    public double[] getVisibleCoords(MolAtom ma) {
        return new double[]{ma.getX(), ma.getY(), ma.getZ()};
    }


    /**
     * Slots 0 to 6 hold the current cached state, and slots 7 and up are left empty for the
     * caller. n extra slots are added beyond the first 10. Each snapshot is also appended to
     * cacheMemory.
     */
    protected Object[] saveCache(int n) {
        Object[] cache = new Object[10 + n];
        cache[0] = Long.valueOf(getGrinvCC());
        cache[1] = ctab;
        cache[2] = btab;
        // Gearch stores its own cache snapshot, and a null here means no ring search had been
        // built.
        cache[3] = gearch != null ? gearch.saveCache() : null;
        cache[4] = lonePairCounts;
        cache[5] = Long.valueOf(lonePairCountsGrinvCC);
        cache[6] = explicitLonePairCounts;
        if (cacheMemory == null) {
            cacheMemory = new ArrayList<Object[]>();
        }
        cacheMemory.add(cache);
        return cache;
    }

}
