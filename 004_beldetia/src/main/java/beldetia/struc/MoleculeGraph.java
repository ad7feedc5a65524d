package beldetia.struc;
import beldetia.core.calculations.Aromata;
import beldetia.core.calculations.valencecheck.MoleculeWithValence;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.util.BondTable;
import beldetia.struc.gearch.MoleculeGraphGearch;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.iterator.IteratorFactory;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import java.io.Serializable;
import java.util.List;

@PublicApi
public class MoleculeGraph implements MoleculeWithValence<MolAtom>, MTransformable, StereoConstants, MoleculeForBuilder, Serializable {

    private static final System.Logger logger = System.getLogger(MoleculeGraph.class.getName());
    private static final long serialVersionUID = -2053719583816270190l;

    protected static final int INITIAL_CAPACITY = 32;

    public static final int AROM_BASIC = 1;
    public static final int AROM_GENERAL = 2;
    public static final int AROM_LOOSE = 3;
    public static final int AROM_SUBSTRUCTURE = 4;

    public static final int AROM_AMBIGUOUS = 5;
    public static final int AROM_CHUCKEL = 6;

    /*
         This option expects connected classical bonds.
         But still no Huckel check. It works well with Kekule structures.
     */
    public static final int DEAROM_GENERAL = 0;

    /*
         This option expects an aromatic structure.
         This means: only single, alternating single-double,
         ambiguous bonds in aromatic rings and atom.query of "aromatic rings"
     */
    public static final int DEAROM_HUCKELCHECK = 1;

    /*
         This option has an additional feature to eliminate non Huckel rings
     */
    public static final int DEAROM_HUCKELCHECK_EX = 2;

    public static final String INVALID_LINKNODE_MESSAGE = "Link node cannot be created from the specified configuration!";

/*
         Note to flag names ending with _FLAG:
             these flags are only valid on molecule objects (MoleculeGraph or Molecule),
             not on MolAtoms or MolBonds.
 */
    protected static final int DIM_MASK = 0x03;

    private static final int ABS_STEREO_FLAG = 0x04; //R/S
    private static final int MULTICHIRAL_FLAG = 0x08; //Infinitely many +/- isomers
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected static final int AUTO_UNGROUP = 0x10;
    protected static final int VALENCE_CHECK = 0x20;
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected static final int VALENCE_CHECK_AMBIGUOUS = 0x40;

    public static final int RMCLEANUP_NONE = 0x0;
    public static final int RMCLEANUP_EDGES = 0x1;
    public static final int CACHE_REMOVE_ALL = 0x0;
    public static final int CACHE_REMOVE_CACHEMEMORY = 0x1;
    public static final int RMCLEANUP_STEREO = 0x2;
    public static final int RMCLEANUP_MOBJECT = 0x4;

    protected static final int RMCLEANUP_FIXCOMPONENT = 0x20;
    public static final int RMCLEANUP_PARENTDOC = 0x40;

    /**
     * Bicyclo stereo info should be recalculated (only) after removing all bonds from the graph
     * It is provided as flag for the {@link MoleculeGraph#removeBond(beldetia.struc.MolBond, int)} method
     */
    private static final int RM_RECALCULATE_BICYCLO_STEREO_INFO_AFTER_REMOVING_ALL_BONDS = 0x80;

    /**
     * Every cleanup bit except 0x20 and 0x80 is set, so RMCLEANUP_FIXCOMPONENT and the internal
     * bicyclo recalculation flag are not part of "all".
     */
    public static final int RMCLEANUP_ALL = -161;

    public static final int GRINV_NOHYDROGEN = 0x0001;

    public static final int GRINV_STEREO = 0x0002;
    /**
     * same as STEREO but uses old atom positions
     */
    public static final int GRINV_OLDSTEREO = 0x0004;

    public static final int GRINV_USEMAPS = 0x0020;

    public static final int GRINV_VALUE_OPTIONS = GRINV_NOHYDROGEN |
            GRINV_STEREO | GRINV_OLDSTEREO | GRINV_USEMAPS;

    public static final int GRINV_DONT_STORE = 0x0008;

    public static final int CACHE_REMOVE_GRINVMODULE = 0x02;

    public static final int CACHE_REMOVE_PARITYMODULE = 0x4;

    public static final int CACHE_REMOVE_AROMATAMODULE = 0x8;

    public static final int CACHE_REMOVE_SSSRMODULE = 0x10;

    public static final int CACHE_REMOVE_TABS = 0x20;

    public static final int MIN_RING_SIZE_FOR_TRANS_DB = 8;

    public static final int OMIT_POSTCLEAN = 0x4000;

    public static final int FRAG_BASIC = 0;
    public static final int FRAG_KEEPING_MULTICENTERS = 1;
    public static final int FRAG_KEEPING_SGROUPS = 2;
    public static final int FRAG_TYPE_COUNT = 3;

    private transient MDocument theDocument;
    protected transient MoleculeGraph superGraph;
    protected transient MoleculeGraph parentGraph;
    protected transient MolAtom[] theAtoms;
    protected transient int atomCount;
    protected transient MolBond[] theBonds;
    protected transient int bondCount;
    /* origin of the coordinate system */
    protected transient double orix;
    protected transient double oriy;
    protected transient double oriz;

    // 2D dimension with valence check enabled
    private transient int flags = 2 | VALENCE_CHECK;

    protected transient long grinvCC;
    transient long grTopologyCC;
    protected transient List<Object[]> cacheMemory;
    protected transient int[][] ctab;
    protected transient BondTable btab;
    public transient MoleculeGraphGearch gearch;

    private transient beldetia.core.calculations.Parity parityModule;
    private transient Aromata aromataModule;
    private transient int[] lonePairCounts;
    private transient long lonePairCountsGrinvCC;
    private transient int[] explicitLonePairCounts;


    protected transient MPropertyContainer propertyContainer;

    protected transient boolean useOnlyFirstAtomInStereoCalculation = true;

    /**
     * set to true if this molecule has any bicyclo stereo info
     */
    boolean hasBicycloStereo = false;

    private transient Smolecule theSmolecule;

    private ValenceCheckOptions valenceCheckOptions = ValenceCheckOptions.DEFAULT;

    transient IteratorFactory factory;

    private FragmentTracker fragmentTracker;

    public MoleculeGraph() {
        this(null, INITIAL_CAPACITY, INITIAL_CAPACITY);
    }


    MoleculeGraph(MoleculeGraph parent, int atomCapacity, int bondCapacity) {
        theAtoms = new MolAtom[atomCapacity];
        theBonds = new MolBond[bondCapacity];

        atomCount = 0;
        bondCount = 0;

        if (parent != null) {
            superGraph = parent.superGraph;
            parentGraph = parent;
        } else {
            superGraph = this;
            parentGraph = null;
        }

        if (parent != null) {
            setLocation(parent.getLocation());
        }

        propertyContainer = new MPropertyContainer();
        propertyContainer.molecule = this;
    }


    /**
     *  Returns the direct parent graph or null if this MoleculeGraph object has
     *  no parent.
     *
     */
    public final MoleculeGraph getParent() {
        return parentGraph;
    }

    /**
     *  Returns the original parent graph or itself if this has not parent.
     *
     */
    public final MoleculeGraph getForefather() {
        return superGraph;
    }

    /**
     * Returns the ancestor acts as lock for the molecule object.
     * This is useful to prevent deadlock when multiple deriving intermediate
     * molecule objects are locked concurrently, e.g. in reaction context.
     * @return the superGraph object.
     */
    public final Object getLock() {
        return superGraph;
    }

    public void add(MolAtom atom) {
        addAtom0(atom);
        resetCtab();
    }

    public void add(MolBond bond) {
        MolAtom ma1 = bond.getAtom1();
        MolAtom ma2 = bond.getAtom2();
        boolean checkNeeded1 = ma1.add(bond);
        boolean checkNeeded2 = ma2.add(bond);
        addBond0(bond);
        // Valence is checked only when both atoms belong to the same non-null parent, and only for
        // the atoms whose add call asked for a check.
        boolean sameParent = (ma1.getParent() == ma2.getParent()) && (ma1.getParent() != null);
        if (sameParent && checkNeeded1) {
            ma1.valenceCheck();
        }
        if (sameParent && checkNeeded2) {
            ma2.valenceCheck();
        }
        resetCtab();
    }

    /**
     * Adds a bond to the molecule. Between the two MolAtoms there cannot
     * be any other parallel bonds (bonds with the same two atoms as this bond) if the
     * {@code checkParallel} parameter is {@code true}.
     * Adding bonds parallel to bonds with {@link SgroupAtom}s as they are is
     * possible by setting the {@code checkParallel} parameter {@code false}. This
     * also applies to bonds parallel to bonds between an atom and an {@link SgroupAtom}.
     *
     * @param bond          the bond to be added
     * @param checkParallel if set {@code true}, forbids creating parallel bonds
     *                      between {@link MolAtom}s.
     * @throws IllegalArgumentException if the bond is parallel to another one and {@code checkParallel} is {@code true}
     */
    public void add(MolBond bond, boolean checkParallel) {
        MolAtom ma1 = bond.getAtom1();
        MolAtom ma2 = bond.getAtom2();

        // Bonds touching an SgroupAtom are never checked for parallels, even when checkParallel is
        // true.
        if (checkParallel && !(ma1 instanceof SgroupAtom) && !(ma2 instanceof SgroupAtom)) {
            if (isBondParallelWith(bond)) {
                throw new IllegalArgumentException("Parallel bonds between MolAtoms aren't supported.");
            }
        }

        add(bond);
    }

    protected void addAtom0(MolAtom atom) {
        int i = addAtomWithoutChangingIt(atom);
        atom.parentGraph = this;
        atom.index = i;
        hasBicycloStereo |= atom.getBicycloStereo() != null;
    }

    /**
     *  The method which actually store the atom in the structure.
     *  An overridable method, just like addBond0.
     */
    protected int addAtomWithoutChangingIt(MolAtom atom) {
        return addSimpleAtomWithoutChangingIt(atom);
    }

    protected int addSimpleAtomWithoutChangingIt(MolAtom atom) {
        int i = atomCount;
        if (i >= theAtoms.length) {
            // The array grows to 2*(n+1), so a full array of 32 grows to 66; the growth step is
            // never zero even when the capacity is 0 after pack.
            final MolAtom a[] = new MolAtom[2 * (i + 1)];
            System.arraycopy(theAtoms, 0, a, 0, i);
            theAtoms = a;
        }
        theAtoms[i] = atom;
        atomCount++;
        return i;
    }

    protected void addAtomToFragment(MolAtom atom) {
        add(atom);
    }

    protected void addBond0(MolBond bond) {
        int i = addBondWithoutChangingIt(bond);
        bond.setParent(this);
        bond.setIndex(i);
    }


    /**
     *  The method which actually store the bond in the structure.
     */
    protected final int addBondWithoutChangingIt(MolBond bond) {
        int i = bondCount;
        if (i >= theBonds.length) {
            final MolBond a[] = new MolBond[2 * (i + 1)];
            System.arraycopy(theBonds, 0, a, 0, i);
            theBonds = a;
        }
        theBonds[i] = bond;
        bondCount++;
        return i;
    }

    /**
     * Trims the atom and bond arrays to exactly their counts; the next add will grow them again.
     */
    public void pack() {
        int n = atomCount;
        MolAtom a[] = new MolAtom[n];
        System.arraycopy(theAtoms, 0, a, 0, n);
        theAtoms = a;
        for (int i = 0; i < n; i++) {
            theAtoms[i].pack();
        }
        n = bondCount;
        MolBond b[] = new MolBond[n];
        System.arraycopy(theBonds, 0, b, 0, n);
        theBonds = b;
    }

    public void removeAtom(MolAtom atom) {
        removeAtom(atom, RMCLEANUP_ALL);
    }

    public void removeAtom(int i) {
        removeAtom(i, RMCLEANUP_ALL);
    }

    public void removeBond(MolBond bond) {
        removeBond(bond, RMCLEANUP_ALL);
    }

    public void removeBond(int i) {
        removeBond(i, RMCLEANUP_ALL);
    }

    public void removeAllBonds() {
        theBonds = new MolBond[INITIAL_CAPACITY];
        bondCount = 0;

        for (int i = atomCount - 1; i >= 0; i--) {
            final MolAtom a = theAtoms[i];
            a.removeAllBonds();
        }

        resetCtab();
    }

    public void removeAll() {
        for (int i = 0; i < atomCount; i++) {
            // Only atoms owned by this graph lose their parent link; atoms shared with another
            // graph keep theirs.
            if (theAtoms[i].parentGraph == this) {
                theAtoms[i].parentGraph = null;
            }
        }
        atomCount = 0;
        bondCount = 0;
        theAtoms = new MolAtom[INITIAL_CAPACITY];
        theBonds = new MolBond[INITIAL_CAPACITY];

        resetCtab();
    }

    /**
     * If the molecule standalone, returns its associated document, otherwise it
     * calls its parent's getDocumentForChild method.
     *
     * @return document this MoleculeGraph belongs to
     */
    public MDocument getDocument() {
        MDocument doc = theDocument;
        if (doc == null) {
            MoleculeGraph p = getParent();
            if (p != null) {
                doc = p.getDocumentForChild(this);
            }
        }
        return doc;
    }

    void setDocument(MDocument doc) {
        theDocument = doc;
    }

    protected MDocument getParentDocument() {
        MDocument doc = theDocument;
        MoleculeGraph p = this;
        // Walks up the parent chain until some graph has its own document; returns null if no
        // ancestor has one.
        while (doc == null) {
            p = p.getParent();
            if (p == null) {
                return null;
            }
            doc = p.theDocument;
        }
        return doc;
    }


    protected MDocument getDocumentForChild(MoleculeGraph g) {
        if (g == this) {
            return theDocument;
        } else {
            MoleculeGraph p = getParent();
            // A child's document is looked up from the top of the chain downward; the root answers
            // with its own document.
            return (p != null) ? p.getDocumentForChild(g) : theDocument;
        }
    }


    /**
     * Returns the cached Smolecule view of this graph, creating it on first use.
     *
     * @return the Smolecule implementation
     */
    @Deprecated
    public final Smolecule smol() {
        Smolecule m = theSmolecule;
        if (m == null) {
            theSmolecule = m = createSmolecule();
        }
        return m;
    }

    @Deprecated
    protected final Smolecule createSmolecule() {
        return new MySmolecule();
    }

    public void setDim(int d) {
        if ((d != 0) && (d != 2) && (d != 3)) {
            throw new IllegalArgumentException("Unknown molecule dimension in setDim: " + d);
        }
        // Stereo flags are recalculated only when the dimension really changes to 0 and the graph
        // has both atoms and bonds, so the stereo meaning of the coordinates is turned into flags
        // before the coordinates stop counting.
        if ((getDim() != d) && (d == 0) && (getBondCount() > 0) && (getAtomCount() > 0)) {
            btab = getBondTable();
            ctab = getCtab();
            for (int i = 0; i < (getBondCount()); i++) {
                MolBond b = getBond(i);
                int f = 0;

                if (MolBond.CAN_BE_CTDOUBLE[b.getType()]) {
                    // The 0x1c0 bits are the bond's stereo flags; when both 0xc0 bits are set
                    // (value 192) the bond's stereo is left as it is.
                    f = b.getFlags() & 0x1c0;

                    if ((f & 0xc0) != 192) {

                        int atom1Index = indexOf(b.getAtom1());
                        int atom2Index = indexOf(b.getAtom2());

                        if ((canBeCTAtom(atom1Index, ctab[atom1Index], btab, atom2Index, false)) && (canBeCTAtom(atom2Index, ctab[atom2Index], btab, atom1Index, false))) {
                            if (getDim() != 0) {
                                if ((MolBondUtil.hasBondWigglyNeighbour(b)) ||
                                        (MolBondUtil.isDegenerateCTBond(b, this))) {
                                    // A bond with a wiggly neighbour, or a degenerate one, gets
                                    // 192; otherwise the stereo computed from coordinates is used,
                                    // and the 0x100 bit is kept.
                                    f = 192;
                                } else {
                                    f = b.calcStereo2() | (f & 0x100);
                                }
                            }
                        } else if (getDim() == 0) {
                            f = 0;
                        }
                    }
                    b.setFlags(f, 448);
                }
            }
            if (getDim() != 0) {
                for (int i = 0; i < getAtomCount(); i++) {
                    MolAtom atom = getAtom(i);
                    int bc = atom.getBondCount();
                    // Atoms that may have parity get their local parity stored in the low three
                    // flag bits. An atom ruled out by surelyNoParity still gets parity when it has
                    // exactly two bonds and both are double, which is an allene-like centre;
                    // otherwise the bits are cleared.
                    if (!surelyNoParity(atom, atom.getAtno(), bc, atom.getImplicitHcount())) {
                        int parity = getLocalParity(i);
                        atom.setFlags(parity, 7);
                    } else {
                        if (bc != 2) {
                            atom.setFlags(0, 7);
                        } else {
                            boolean dbbonly = true;
                            for (int j = 0; j < bc; j++) {
                                MolBond b = atom.getBond(j);
                                if (b.getType() != 2) {
                                    dbbonly = false;
                                    break;
                                }
                            }
                            if (dbbonly) {
                                int parity = getLocalParity(i);
                                atom.setFlags(parity, 7);
                            } else {
                                atom.setFlags(0, 7);
                            }
                        }
                    }
                }
            }
        }
        // Only the dimension bits change; the other molecule flags are kept.
        setFlags((getFlags() & ~DIM_MASK) | (d & DIM_MASK));
        resetGrinvInParents();
    }

    public int getDim() {
        return (getFlags() & DIM_MASK);
    }

    public int getFlags() {
        return flags;
    }

    protected void setFlags(int f) {
        flags = f;
    }

    public boolean isAbsStereo() {
        return (getFlags() & ABS_STEREO_FLAG) != 0;
    }

    public void setAbsStereo(boolean c) {
        int f = getFlags();
        setFlags(c ? (f | ABS_STEREO_FLAG) : (f & ~ABS_STEREO_FLAG));
    }

    public void clear() {
        // Detach the atoms of the graph union from their parent Sgroups before clearing.
        MoleculeGraph gu = getGraphUnion();
        for (int i = 0; i < gu.getAtomCount(); i++) {
            gu.getAtom(i).setAttachParentSgroup(null);
        }

        theAtoms = new MolAtom[INITIAL_CAPACITY];
        atomCount = 0;
        clearForImport(null);
    }

    public void clearForImport(String format) {
        theBonds = new MolBond[INITIAL_CAPACITY];
        bondCount = 0;
        ctab = null;
        btab = null;
        if (gearch != null) {
            gearch.clearResults();
        }
        incGrinvCC();
        orix = 0;
        oriy = 0;
        oriz = 0;
        // Restores the default 2D dimension, the same as the initial flag value.
        setFlags(2, DIM_MASK);
        aromataModule = null;
        lonePairCounts = null;
        lonePairCountsGrinvCC = 0;
        explicitLonePairCounts = null;
    }

    public void removeAtom(MolAtom atom, int cleanupFlags) {
        int i = indexOf(atom);
        if (i >= 0) {
            removeAtom0(i, cleanupFlags);
        }
    }

    public void removeAtom(int i, int cleanupFlags) {
        removeAtom0(i, cleanupFlags);
    }

    private void removeAtom0(final int i, final int cleanupFlags) {
        MolAtom a = getAtom(i);
        if ((cleanupFlags & RMCLEANUP_EDGES) != 0) {
            // A ligand that is a link node whose outer atom is the atom being removed loses its
            // outer atoms, and its repetition range is reset to exactly 1.
            for (int j = 0; j < a.getBondCount(); j++) {
                MolAtom ligand = a.getLigand(j);
                if ((ligand.getLinkNodeOuterAtom(0) != -1) && (ligand.getLinkNodeOuterAtom(1) != -1)) {
                    if ((ligand.getLigand(ligand.getLinkNodeOuterAtom(0)) == a) || (ligand.getLigand(ligand.getLinkNodeOuterAtom(1)) == a)) {
                        if ((ligand.getMinRepetitions() != 1) || (ligand.getMaxRepetitions() != 1)) {
                            ligand.setMaxRepetitions(1);
                            ligand.setMinRepetitions(1);
                        }
                        ligand.setLinkNodeOuterAtom(0, -1);
                        ligand.setLinkNodeOuterAtom(1, -1);
                    }
                }
            }
        }
        // Removing a bonded plain hydrogen: below 3D it goes through removeH; in 3D it is removed
        // like any other atom. With RMCLEANUP_EDGES the neighbour gets one more implicit hydrogen,
        // counted from the value read before removal.
        if (a.isPlainHydrogen() && (a.getBondCount() != 0)) {
            MolAtom neib = a.getLigand(0);
            int iHcount = neib.getImplicitHcount();
            if (getDim() < 3) {
                removeH(i, cleanupFlags);
            } else {
                removeAtom00(i, cleanupFlags);
            }
            if ((cleanupFlags & RMCLEANUP_EDGES) != 0) {
                neib.setImplicitHcount(iHcount + 1);
            }
        } else {
            removeAtom00(i, cleanupFlags);
        }
        // The document is asked to remove the atom only when the caller passed
        // RMCLEANUP_PARENTDOC.
        MDocument doc = getParentDocument();
        if ((doc != null) && ((cleanupFlags & RMCLEANUP_PARENTDOC) != 0)) {
            doc.removeAtom(a, cleanupFlags);
        }
    }

    private void removeAtom00(int i, int cleanupFlags) {
        final MolAtom a = theAtoms[i];
        final MolBond[] v = a.theBonds;
        // Removing slot i shifts the tail left by one and nulls the freed last slot so the array
        // keeps no stale reference; atomCount is decremented first so it is the length of the tail
        // copy.
        atomCount--;
        System.arraycopy(theAtoms, i + 1, theAtoms, i, atomCount - i);
        theAtoms[atomCount] = null;

        if (a.getParent() == this) {
            removeAtomFromAllBicycloStereo(a);
            a.parentGraph = null;
            a.index = 0;
        }
        // Shift the indices of the following atoms owned by this graph
        for (int j = atomCount - 1; j >= i; j--) {
            final MolAtom aa = getAtom(j);
            if (aa == null) {
                continue;
            }
            if (aa.getParent() == this) {
                aa.index--;
            }
        }
        // Bonds are removed from the end of the atom's bond array backwards, because each removal
        // shrinks that array; the extra flag defers the bicyclo stereo recalculation until all
        // bonds are gone.
        for (int j = a.bondCount - 1; j >= 0; j--) {
            removeBond(v[j], cleanupFlags | RM_RECALCULATE_BICYCLO_STEREO_INFO_AFTER_REMOVING_ALL_BONDS);
        }

        resetCtab();
        // The recalculation runs once, after every bond of the atom has been removed, and only
        // when this graph holds some bicyclo stereo info.
        if (hasBicycloStereo && ((cleanupFlags & RM_RECALCULATE_BICYCLO_STEREO_INFO_AFTER_REMOVING_ALL_BONDS) != 0)) {
            recalculateBicycloStereoRelatedInfo();
        }
    }

    private void removeAtomFromAllBicycloStereo(MolAtom a) {
        // The flag is rebuilt from the remaining atoms; it stays true only if some atom still has
        // bicyclo stereo info after the removed atom is dropped from it.
        if (hasBicycloStereo) {
            hasBicycloStereo = false;
            for (int i = 0; i < atomCount; i++) {
                if (theAtoms[i] != null) {
                    theAtoms[i].removeBicycloStereoContainingAtom(a);
                    hasBicycloStereo = hasBicycloStereo || (theAtoms[i].getBicycloStereo() != null);
                }
            }
        }
    }


    protected void setAtom0(int i, MolAtom atom) {
        MolAtom old = getAtom(i);
        MoleculeGraph p = (old != null) ? old.getParent() : null;
        // The old atom is detached only when this graph owned it; if it is still found at some
        // other index after the replacement, ownership is restored.
        if ((old != atom) && (old != null) && ((old.getParent() == this))) {
            old.parentGraph = null;
        }
        replaceNullWithAtom(i, atom);
        if ((p == this) && (atom != old)) {
            MDocument doc = getParentDocument();
            if (doc != null) {
                doc.removeAtom(old, RMCLEANUP_NONE);
            }
        }
        if ((old != null) && (indexOf(old) != -1)) {
            old.parentGraph = this;
        }
    }

    /**
     * Set a bond on a position
     * @deprecated the returned bond is undeterminable. Use classical add and remove methods.
     */
    @Deprecated
    public void setBond(int i, MolBond b) {
        final MolAtom a1 = b.getAtom1();
        final MolAtom a2 = b.getAtom2();
        final int h1 = a1.getNonQueryImplicitHcount();
        final int h2 = a2.getNonQueryImplicitHcount();
        final MolBond old = theBonds[i];

        // A distinct bond that equals the old one replaces it inside each atom's bond list,
        // changing at most the first match per atom.
        if (b != old && b.equals(old)) {
            for (int j = 0; j < atomCount; j++) {
                final MolAtom a = theAtoms[j];
                for (int k = 0; k < a.getBondCount(); k++) {
                    if (a.getBond(k) == old) {
                        a.theBonds[k] = b;
                        break;
                    }
                }
            }
        }
        theBonds[i] = b;
        b.setParent(this);
        b.setIndex(i);

        // If the old bond still sits at another index, its index field is fixed to that position.
        for (int j = 0; j < bondCount; j++) {
            if (theBonds[j] == old) {
                old.setIndex(j);
                break;
            }
        }
        boolean valenceCheck = b.getAtom1().add(b);
        if (valenceCheck) {
            b.getAtom1().valenceCheck();
        }
        valenceCheck = b.getAtom2().add(b);
        if (valenceCheck) {
            b.getAtom2().valenceCheck();
        }

        resetCtab();
        // Implicit hydrogen counts saved before the change are put back, so adding the bond does
        // not alter them.
        a1.setNonQueryImplicitHcount(h1);
        a2.setNonQueryImplicitHcount(h2);
    }

    @Deprecated
    public void replaceBond(MolBond oldb, MolBond newb) {
        int i = indexOf(oldb);
        if (i >= 0) {
            setBond(i, newb);
        }
    }

    /**
     *  Sets the set sequence number of all atoms in the graph union.
     *
     */
    public final void setAtomSetSeqs(final int id) {
        MoleculeGraph u = getGraphUnion();
        for (int i = u.getAtomCount() - 1; i >= 0; --i) {
            final MolAtom a = u.getAtom(i);
            a.setSetSeq(id);
        }
    }

    /**
     *  Sets the set sequence number of all bonds in the graph union.
     *
     */
    public final void setBondSetSeqs(final int id) {
        MoleculeGraph u = getGraphUnion();
        for (int i = u.getBondCount() - 1; i >= 0; --i) {
            final MolBond b = u.getBond(i);
            b.setSetSeq(id);
        }
    }

    public int getGrinv(int[] gi) {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getGrinv(gi, gearch.getGrinvOptions());
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getGrinv(int[] gi, boolean uniqueFlag) {
        return getGrinv(gi, (uniqueFlag) ? GRINV_OLDSTEREO : 0);
    }

    public int getGrinv(int[] gi, int options) {
        if (gearch == null) {
            regenGearch();
        }
        int r = gearch.getGrinv(gi, options);
        return r;
    }

    /**
     * Calculates invariants in a dehydrogenized copy of this graph.
     * This way we get similar invariants as with GRINV_NOHYDROGEN option.
     * This method will always use the local dehydrogenized copy even if GRINV_NOHYDROGEN cache is available.
     */
    public int calcDehydrogenizedGrinv(int[] gi) {
        MoleculeGraph m = createDehydrogenizedReadOnlyGraph();
        int[] gi0 = new int[m.getAtomCount()];
        int n = m.getGrinv(gi0);
        int j = 0;
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            // Plain hydrogens, with atomic number 1 and mass number 0, get -1. The other atoms
            // take the dehydrogenized invariants in order; for example H,C,H,O gives -1,g0,-1,g1.
            gi[i] = (a.getAtno() == 1) && a.getMassno() == 0 ? -1 : gi0[j++];
        }
        return n;
    }

    /**
     * The copy stores the same atom and bond objects without re-parenting them, so the original
     * graph keeps ownership; it is only for reading.
     */
    protected MoleculeGraph createDehydrogenizedReadOnlyGraph() {
        MoleculeGraph m = new MoleculeGraph();
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            if ((a.getAtno() != 1) || (a.getMassno() != 0)) {
                m.addAtomWithoutChangingIt(a);
            }
        }
        for (int i = 0; i < getBondCount(); i++) {
            MolBond b = getBond(i);
            MolAtom a1 = b.getAtom1();
            MolAtom a2 = b.getAtom2();
            if (((a1.getAtno() != 1) || (a1.getMassno() != 0)) && ((a2.getAtno() != 1) || (a2.getMassno() != 0))) {
                m.addBondWithoutChangingIt(b);
            }
        }
        return m;
    }

    protected int[] getGrinv() {
        if (gearch == null) {
            regenGearch();
        }
        return gearch.getGrinv();
    }

    public final long getGrinvCC() {
        return grinvCC;
    }

    protected final void setGrinvCC(long g) {
        grinvCC = g;
    }

    /**
     * The grinv change counter is raised and any cached invariants are reset, so caches compared
     * against the counter go stale.
     */
    protected final void incGrinvCC() {
        if (gearch != null) {
            gearch.resetGrinv();
        }
        grinvCC++;
    }

    protected final void incGrinvCC(boolean isSSSRReset) {
        if (gearch != null) {
            gearch.resetGrinv(isSSSRReset);
        }
        grinvCC++;
    }

    /**
     * Raises the counter without resetting the gearch cache.
     */
    public final void incGrinvCCOnly() {
        grinvCC++;
    }

}
