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
import beldetia.core.calculations.valencecheck.ValenceCalculator;
import beldetia.core.calculations.valencecheck.ValenceCollection;
import beldetia.core.calculations.valencecheck.ValenceException;
import beldetia.core.spi.HydrogenizeIface;
import beldetia.struc.sgroup.SuperatomSgroupUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import beldetia.core.calculations.stereo.BicycloStereoRecognizer;
import beldetia.struc.stereo.EZConfiguration;
import java.util.HashMap;
import java.util.Map;
import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.MProgressMonitor;
import beldetia.core.calculations.CHuckelAromatization;
import beldetia.core.calculations.DearomatizePlus;
import beldetia.core.calculations.ElementalAnalysisCalc;
import beldetia.core.calculations.LonePairCounter;
import beldetia.core.spi.CleanerIface;
import java.util.BitSet;
import java.util.Hashtable;
import beldetia.core.util.GeomUtil;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.NoSuchElementException;
import beldetia.core.calculations.ValenceCheck;
import beldetia.core.calculations.valencecheck.Valence;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.sgroup.SuperatomSgroup;
import java.util.AbstractList;
import java.util.ConcurrentModificationException;
import java.util.RandomAccess;
import java.util.UUID;

/**
 * A graph structure whose nodes are MolAtom-s and whose edges are MolBond-s.
 */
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
    /**
     * The parent molecule graph.
     */
    /**
     * If this molecule is a part of a bigger molecule, this variable
     * references that super molecule.
     */
    protected transient MoleculeGraph superGraph;
    /**
     * The parent molecule graph.
     */
    /**
     * If this molecule is a part of another molecule like an Sgroup and uses the
     * same atoms, this reference references the base molecule.
     */
    protected transient MoleculeGraph parentGraph;
    /**
     * The array of atoms.
     */
    protected transient MolAtom[] theAtoms;
    /**
     * Number of atoms.
     */
    protected transient int atomCount;
    /**
     * The array of bonds.
     */
    protected transient MolBond[] theBonds;
    /**
     * Number of bonds.
     */
    protected transient int bondCount;
    /* origin of the coordinate system */
    protected transient double orix;
    /** Original y coordinate for arranging components.*/
    protected transient double oriy;
    /** Original z coordinate for arranging components.*/
    protected transient double oriz;

    // 2D dimension with valence check enabled
    private transient int flags = 2 | VALENCE_CHECK;

    protected transient long grinvCC;
    /**
     * Topology change counter, increased by {@link #resetCtab()} in this
     * graph and in all of its parents.
     */
    transient long grTopologyCC;
    protected transient List<Object[]> cacheMemory;
    // connection table
    /**
     * Neighbour table indexed by atoms; this table is regenerated if it's null.
     * The ith line contains the indices of the neighbour atoms of i-th atom.
     */
    protected transient int[][] ctab;
    /**
     * The bond table.
     */
    /**
     * Indicates bond index between given two atoms; this table is regenerated if it's null.
     */
    protected transient BondTable btab;
    // cached gearch results, cleared when the topology changes
    /**
     * Graph searching auxiliaries.
     */
    public transient MoleculeGraphGearch gearch;

    private transient beldetia.core.calculations.Parity parityModule;
    // Module for aromatization
    private transient Aromata aromataModule;
    private transient int[] lonePairCounts;
    private transient long lonePairCountsGrinvCC;
    private transient int[] explicitLonePairCounts;


    /** Property container holding properties of this. */
    protected transient MPropertyContainer propertyContainer;

    protected transient boolean useOnlyFirstAtomInStereoCalculation = true;

    /**
     * set to true if this molecule has any bicyclo stereo info
     */
    boolean hasBicycloStereo = false;

    /**
     * Cached Smolecule view of this graph.
     */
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
                    f = b.getFlags() & MolBond.STEREO2_MASK;

                    if ((f & CIS_TRANS) != CIS_TRANS) {

                        int atom1Index = indexOf(b.getAtom1());
                        int atom2Index = indexOf(b.getAtom2());

                        if ((canBeCTAtom(atom1Index, ctab[atom1Index], btab, atom2Index, false)) && (canBeCTAtom(atom2Index, ctab[atom2Index], btab, atom1Index, false))) {
                            if (getDim() != 0) {
                                if ((MolBondUtil.hasBondWigglyNeighbour(b)) ||
                                        (MolBondUtil.isDegenerateCTBond(b, this))) {
                                    // A bond with a wiggly neighbour, or a degenerate one, gets
                                    // 192; otherwise the stereo computed from coordinates is used,
                                    // and the 0x100 bit is kept.
                                    f = CIS_TRANS;
                                } else {
                                    f = b.calcStereo2() | (f & CTUNSPEC);
                                }
                            }
                        } else if (getDim() == 0) {
                            f = 0;
                        }
                    }
                    b.setFlags(f, MolBond.STEREO2_MASK);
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
                                if (b.getType() != MolBond.DOUBLE) {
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
        if (hasBicycloStereo && ((cleanupFlags & RMCLEANUP_EDGES) != 0)) {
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
        return gearch.getGrinv(gi, options);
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

        // One scratch buffer sized atomCount, enlarged when an atom has more bonds than that, is
        // reused for every row and then copied into an exact-length array; an atom in a simple
        // graph has at most atomCount - 1 neighbors.
        int[] tmp = new int[atomCount];
        for (int i = 0; i < atomCount; ++i) {
            MolAtom atom = theAtoms[i];
            int k = 0, numOfBonds = MoleculeUtil.getBondCount(atom);
            if (numOfBonds > tmp.length) {
                tmp = new int[numOfBonds];
            }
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
            if (getBond(i).getType() == MolBond.AROMATIC) {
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

    /**
     * Inserts <code>count</code> empty atom slots at position <code>i</code>
     * and shifts the indices of the following atoms.
     */
    protected void insertNullAtoms(int i, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("cannot insert " + count + " atoms");
        }
        if (count == 0) {
            return;
        }
        // Grows the array to exactly the needed size, with no spare capacity, so each growth
        // copies. The gap of nulls at i exists in both branches.
        if (atomCount + count > theAtoms.length) {
            MolAtom[] newAtoms = new MolAtom[atomCount + count];
            System.arraycopy(theAtoms, 0, newAtoms, 0, i);
            System.arraycopy(theAtoms, i, newAtoms, i + count, atomCount - i);
            theAtoms = newAtoms;
        } else {
            System.arraycopy(theAtoms, i, theAtoms, i + count, atomCount - i);
            for (int j = i; j < i + count; j++) {
                theAtoms[j] = null;
            }
        }
        atomCount += count;
        // Only atoms owned by this graph store their own index. Atoms borrowed from another parent
        // keep their index.
        for (int j = i + count; j < atomCount; j++) {
            MolAtom a = getAtom(j);
            if (a != null && a.getParent() == this) {
                a.index += count;
            }
        }
        // Shifted indices make the connection table stale.
        resetCtab();
    }

    @Deprecated
    public final void insertBond(int i, MolBond bond) {
        insertNullBonds(i, 1);
        setBond(i, bond);
    }

    /**
     * Inserts the bond after the nearest preceding bond of <code>order</code>
     * that is already in the graph.
     */
    public void insertBondInOrder(MolBond e, MolBond[] order) {
        int pos = -1;
        for (int i = 0; i < order.length; i++) {
            if (e == order[i]) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            add(e);
            return;
        }
        while (pos > 0) {
            pos--;
            MolBond e1 = order[pos];
            int i = indexOf(e1);
            if (i >= 0) {
                insertBond(i + 1, e);
                return;
            }
        }
        insertBond(0, e);
    }

    /**
     * Inserts <code>count</code> empty bond slots at position <code>i</code>
     * and shifts the indices of the following bonds.
     */
    protected void insertNullBonds(int i, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("cannot insert " + count + " bonds");
        }
        if (count == 0) {
            return;
        }
        // Follows the same rules as insertNullAtoms: exact growth, a null gap at i, and index
        // shifting only for bonds owned by this graph.
        if (bondCount + count > theBonds.length) {
            MolBond[] newBonds = new MolBond[bondCount + count];
            System.arraycopy(theBonds, 0, newBonds, 0, i);
            System.arraycopy(theBonds, i, newBonds, i + count, bondCount - i);
            theBonds = newBonds;
        } else {
            System.arraycopy(theBonds, i, theBonds, i + count, bondCount - i);
            for (int j = i; j < i + count; j++) {
                theBonds[j] = null;
            }
        }
        bondCount += count;
        for (int j = i + count; j < bondCount; j++) {
            MolBond b = getBond(j);
            if (b != null && b.getParent() == this) {
                b.setIndex(b.getIndex() + count);
            }
        }
        resetCtab();
    }

    /**
     * Sorts the bonds by their position in <code>order</code>; bonds missing
     * from it go to the end.
     */
    public void sortBondsAccordingTo(MolBond[] order) {
        boolean changed = false;
        for (int i = 0; i < bondCount; i++) {
            MolBond ei = theBonds[i];
            int ig = getIndex(order, ei);
            for (int j = i + 1; j < bondCount; j++) {
                MolBond ej = theBonds[j];
                int jg = getIndex(order, ej);
                // Bonds missing from order get Integer.MAX_VALUE, so they sink to the end and keep
                // no defined order among themselves.
                if (ig > jg) {
                    theBonds[i] = ej;
                    theBonds[j] = ei;
                    if (ej.getParent() == this) {
                        ej.setIndex(i);
                    }
                    if (ei.getParent() == this) {
                        ei.setIndex(j);
                    }
                    // The swapped-in bond becomes the new candidate for slot i.
                    ei = ej;
                    ig = jg;
                    changed = true;
                }
            }
        }
        if (changed) {
            resetCtab();
        }
    }

    /**
     * Uses equals rather than identity. Returns Integer.MAX_VALUE when the bond is absent.
     */
    private int getIndex(MolBond[] bondArray, MolBond bond) {
        int index = Integer.MAX_VALUE;
        for (int i = 0; i < bondArray.length; i++) {
            if (bond.equals(bondArray[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    public MolAtom[] getAtomArray() {
        MoleculeGraph u = getGraphUnion();
        MolAtom[] arr = new MolAtom[u.getAtomCount()];
        System.arraycopy(u.theAtoms, 0, arr, 0, arr.length);
        return arr;
    }

    public MolBond[] getBondArray() {
        MoleculeGraph u = getGraphUnion();
        MolBond[] arr = new MolBond[u.getBondCount()];
        System.arraycopy(u.theBonds, 0, arr, 0, arr.length);
        return arr;
    }

    /**
     * Gets all bonds of the graph where both nodes is in
     * the list of atoms.
     */
    private List<MolBond> getBondList(MolAtom[] atoms, int na) {
        List<MolBond> tmp = new ArrayList<MolBond>();
        for (int i = 0; i < na; i++) {
            MolAtom atom1 = atoms[i];
            MolBond[] v = getBonds(atom1);
            for (int j = 0; j < v.length; j++) {
                MolBond edge = v[j];
                // List.contains makes this quadratic in the bond count. It stops a bond between
                // two listed atoms from being added twice.
                if (!tmp.contains(edge)) {
                    MolAtom atom2 = edge.getOtherAtom(atom1);
                    if (findInArray(atoms, null, na, atom2) >= 0) {
                        tmp.add(edge);
                    }
                }
            }
        }
        return tmp;
    }


	/**
	 * Calculate the geometric center
	 */
	public void calcCenter(DPoint3 p) {
		double x = 0;
		double y = 0;
		double z = 0;
		// Uses the graph union, so atoms of all related graphs count. An empty union yields the
		// stored origin instead of dividing by zero.
		MoleculeGraph u = getGraphUnion();
		int n = u.getAtomCount();
		for (int i = 0; i < n; i++) {
			MolAtom a = u.getAtom(i);
			x += a.xCoordinate;
			y += a.yCoordinate;
			z += a.zCoordinate;
		}
		if (n != 0) {
			p.x = x / n;
			p.y = y / n;
			p.z = z / n;
		} else {
			p.x = orix;
			p.y = oriy;
			p.z = oriz;
		}
	}

	/**
     * <p>Calculates the dimensions of the bounding box.</p>
     *
     * <p>This function returns with a DPoint3 describing the size.</p>
     */
    public DPoint3 calcOutRect() {
        DPoint3 c = new DPoint3();
        calcOutRect(c);
        return c;
    }

    /**
     * <p>Calculates the dimensions of the bounding box.</p>
     *
     * <p>This function returns with a DPoint3 describing the size.</p>
     * @param p        the result will be stored in this object
     */
    public void calcOutRect(DPoint3 p) {
        double xmin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        double zmin = Double.MAX_VALUE;
        double zmax = -Double.MAX_VALUE;
        for (int i = getAtomCount() - 1; i >= 0; --i) {
            MolAtom a = getAtom(i);
            double x = a.getX();
            xmin = Math.min(x, xmin);
            xmax = Math.max(x, xmax);
            double y = a.getY();
            ymin = Math.min(y, ymin);
            ymax = Math.max(y, ymax);
            double z = a.getZ();
            zmin = Math.min(z, zmin);
            zmax = Math.max(z, zmax);
        }
        p.x = xmax - xmin;
        p.y = ymax - ymin;
        p.z = zmax - zmin;
    }

    /**
     * returns the real center of the bounding box (rather than the gravity center)
     */
    public DPoint3 calcOutRectCenter() {
        DPoint3 c = new DPoint3();
        calcOutRectCenter(c);
        return c;
    }

    /**
     * In contrast with calcOutRect this calculates the pointset real mid point.
     * @param p the resulting point of the calculation.
     */
    public void calcOutRectCenter(DPoint3 p) {

        // With no atoms, p is never written and keeps its previous value.
        double xMin = 0, xMax = 0;
        double yMin = 0, yMax = 0;
        double zMin = 0, zMax = 0;


    	for (int i = getAtomCount() - 1; i >= 0; --i) {
    		MolAtom a = getAtom(i);
			// The last atom, visited first, seeds the extremes. The midpoint is recomputed on
			// every pass, and the final pass gives the result. Example: x values 2 and 6 give p.x
			// = 4.
			if (i == getAtomCount() - 1) {
				xMin = xMax = a.getX();
				yMin = yMax = a.getY();
				zMin = zMax = a.getZ();
			}
			else {
				if (a.getX() < xMin) {
					xMin = a.getX();
				}

				if (a.getX() > xMax) {
					xMax = a.getX();
				}

				if (a.getY() < yMin) {
					yMin = a.getY();
				}

				if (a.getY() > yMax) {
					yMax = a.getY();
				}

				if (a.getZ() < zMin) {
					zMin = a.getZ();
				}

				if (a.getZ() > zMax) {
					zMax = a.getZ();
				}
			}

			p.x = (xMax + xMin) / 2;
			p.y = (yMax + yMin) / 2;
			p.z = (zMax + zMin) / 2;
		}

	}

    /**
     * Calculate the geometric center
     * @return the geometric center
     * @see #calcCenter(DPoint3)
     */
    public DPoint3 calcCenter() {
        DPoint3 c = new DPoint3();
        calcCenter(c);
        return c;
    }

    /**
     * Calculate the molecule's bounding rectangle
     * @return the width of the smallest bounding rectangle
     * which contains all atoms
     */
    public double calcWidth() {
        double xmin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        for (int i = getAtomCount() - 1; i >= 0; --i) {
            double x = getAtom(i).getX();
            xmin = Math.min(x, xmin);
            xmax = Math.max(x, xmax);
        }
        return xmax - xmin;
    }

    /**
     * Calculate the molecule's bounding rectangle
     * @return the height of the smallest bounding rectangle
     * which contains all atoms
     */
    public double calcHeight() {
        double ymin = Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        for (int i = getAtomCount() - 1; i >= 0; --i) {
            double y = getAtom(i).getY();
            ymin = Math.min(y, ymin);
            ymax = Math.max(y, ymax);
        }
        return ymax - ymin;
    }

    /**
     * Calculate proper bond length between the two atoms
     * with atomic number atno1 and atno2 using bond type
     * value type, for the dimension of this graph.
     * This method guesses the proper length from the two
     * atoms and bond type only.
     * @param atno1 atomic number of the first atom
     * @param atno2 atomic number of the second atom
     * @param type  bond type of the joining bond chain.
     * @return      proper length of the bond.
     * @see MolBond#desiredLength(int, int, int, int)
     * @deprecated use {@link MolBond#desiredLength(int, int, int, int)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getDesiredLength(int atno1, int atno2, int type) {
        return MolBond.desiredLength(atno1, atno2, type, getDim());
    }

    /**
     * Calculate proper bond length for the bond.
     *
     * @param b the molecule's bond
     * @return proper length of the bond.
     * @see MolBond#desiredLength(int, int, int, int)
     * @deprecated use {@link MolBond#desiredLength(int, int, int, int)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getDesiredLength(MolBond b) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        if (a1 == null || a2 == null) return 0;

        return MolBond.desiredLength(a1.getAtno(), a2.getAtno(), b.getType(), getDim());
    }


    /**
     * Estimates the average bond length. Each nonzero bond length is
     * scaled by 1.54 divided by the desired length of the bond.
     * Lengths of bonds between two carbon atoms are counted four times.
     * The median of the resulting collection will be the returned value.
     *
     * @return the median of the scaled bond lengths, or 1.54 if there are
     * no bonds or the graph has no dimension
     */
    public double bondlength() {
        boolean isCC;
        int nb = bondCount;
        // Example of the fallback: a 2D sketch with no bonds returns 1.54.
        if (nb == 0 || getDim() == 0) return 1.54;
        // Each bond takes at most four slots, so 4 * nb cannot overflow the array.
        double[] blens = new double[4 * nb];
        int nl = 0;
        for (int i = 0; i < nb; ++i) {
            MolBond b = theBonds[i];
            int a1 = b.getAtom1().getAtno();
            int a2 = b.getAtom2().getAtno();
            int t = b.getType();
            double l = b.getLength();
            // Zero-length bonds are skipped and do not count toward the median.
            if (l == 0) continue;
            double d = MolBond.desiredLength(a1, a2, t, getDim());
            l *= 1.54 / d;
            blens[nl] = l;

            isCC = (a1 == 6 && a2 == 6);

            if (isCC) {
                blens[nl + 1] = l;
                blens[nl + 2] = l;
                blens[nl + 3] = l;
            }


            // This is an insertion sort. The new value, already written at nl, is moved into
            // place. Carbon–carbon bonds shift four slots at a time.
            for (int j = 0; j < nl; ++j) {
                if (l < blens[j]) {
                    int jnext = isCC ? j + 4 : j + 1;
                    System.arraycopy(blens, j, blens, jnext, nl - j);
                    blens[j] = l;
                    if (isCC) {
                        blens[j + 1] = l;
                        blens[j + 2] = l;
                        blens[j + 3] = l;
                    }

                    break;
                }

            }

            if (isCC) {
                nl += 4;
            } else {
                ++nl;
            }

        }

        // This takes the median of nl values. Example: nl = 4 averages blens[1] and blens[2]. If
        // every bond had zero length, nl is 0 and blens[0] is 0.
        int k = nl >> 1;
        return (nl & 1) == 0 && k > 0 ? (blens[k - 1] + blens[k]) / 2 : blens[k];
    }

    public DPoint3 getLocation() {
        return new DPoint3(orix, oriy, oriz);
    }

    public void setLocation(DPoint3 o) {
        orix = o.x;
        oriy = o.y;
        oriz = o.z;
     }

    public void moveTo(DPoint3 o) {
        CTransform3D t = new CTransform3D();
        t.setTranslation(o.x - orix, o.y - oriy, o.z - oriz);
        transform(t);
    }

    @Override
    public void transform(CTransform3D t) {
        // A negative 2D determinant means the transform mirrors the picture, so the graph
        // invariants are invalidated.
        transform(t, t.determinant2D() < 0);
    }


    public void transform(CTransform3D t, boolean incg) {
        // A 3D transform promotes a 0D or 2D graph to 3D before the atoms move.
        if (getDim() < 3 && t.is3d()) {
            setDim(3);
        }
        DPoint3 p = getLocation();
        t.transform(p);
        orix = p.x;
        oriy = p.y;
        oriz = p.z;

        for (int i = 0; i < atomCount; i++) {
            MolAtom a = theAtoms[i];
            a.transform(t, incg);
        }
        // Mirroring along z swaps the two wedge flags (16 and 32 under mask 48), which keeps the
        // stereo meaning unchanged.
        if (t.m22 < 0) {
            // swap the up and down wedge flags of the bonds
            for (int i = 0; i < bondCount; i++) {
                MolBond b = theBonds[i];
                int f = b.getFlags();
                if ((f & MolBond.STEREO1_MASK) == MolBond.UP) {
                    b.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK);
                } else if ((f & MolBond.STEREO1_MASK) == MolBond.DOWN) {
                    b.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
                }
            }
        }
        // The transform also applies to the origin and to the coordinates held in properties.
        propertyContainer.transform(t);
        if (incg) {
            resetGrinvInParents();
        }
    }

    /**
     * Get the points.
     *
     * @return the current coordinates
     */
    public DPoint3[] getPoints() {
        DPoint3[] p = new DPoint3[atomCount];
        for (int i = 0; i < p.length; i++) {
            p[i] = theAtoms[i].getLocation();
        }
        return p;
    }

    /**
     * Returns the coordinates of the enclosing cube's corners.
     */
    public DPoint3[] getEnclosingCube() {
        // Corner 0 holds the minimum and corner 1 the maximum. The first atom seeds both, so an
        // empty graph cannot be used here.
        DPoint3[] corners = new DPoint3[2];
        DPoint3 atomPos = getAtom(0).getLocation();

        corners[0] = new DPoint3(atomPos);
        corners[1] = new DPoint3(atomPos);

        for (int i = 1; i < getAtomCount(); i++) {
            atomPos = (getAtom(i)).getLocation();

            corners[0].x = Math.min(atomPos.x, corners[0].x);
            corners[0].y = Math.min(atomPos.y, corners[0].y);
            corners[0].z = Math.min(atomPos.z, corners[0].z);

            corners[1].x = Math.max(atomPos.x, corners[1].x);
            corners[1].y = Math.max(atomPos.y, corners[1].y);
            corners[1].z = Math.max(atomPos.z, corners[1].z);
        }

        return corners;
    }


    public void clonecopy(MoleculeGraph m) {
        MProp p;
        // A top-level graph makes the clone its own supergraph.
        if(this.parentGraph == null) {
            m.superGraph = m;
            m.parentGraph = null;
        }

        m.useOnlyFirstAtomInStereoCalculation = useOnlyFirstAtomInStereoCalculation;

        // A true result means some atom lost a bond during cloning, so the cached ctab, btab and
        // gearch no longer describe the clone and are not copied.
        boolean xbondFound = clonecopyMoleculeGraphWithoutSgroups(null, theBonds, bondCount, m);

        if (ctab != null && !xbondFound) {
            m.ctab = new int[ctab.length][];
            for (int i = 0; i < ctab.length; ++i) {
                m.ctab[i] = new int[ctab[i].length];
                System.arraycopy(ctab[i], 0, m.ctab[i], 0, ctab[i].length);
            }
        }

        if (btab != null && !xbondFound) {
            m.btab = BondTable.cloneBondTable(btab);
        }

        if (gearch != null && !xbondFound) {
            m.gearch = gearch.cloneMoleculeGraphGearch(m, xbondFound);
        }

        m.grinvCC = grinvCC;
        m.orix = orix;
        m.oriy = oriy;
        m.oriz = oriz;


        // MProp clone
        Set<MProp> xprops = new HashSet<MProp>();
        for (Iterator<MProp> it = propertyContainer.getPropList().iterator(); it.hasNext();) {
            p = it.next();
            if (isSelfReference(p)) {
                xprops.add(p);
            }
        }

        m.propertyContainer = propertyContainer.clonePropertyContainer(xprops);

        for (Iterator<MProp> it = xprops.iterator(); it.hasNext();) {
            p = it.next();
            m.fixSelfReferringProperty(p);
        }

        m.propertyContainer.molecule = m;

        // Runs last, after atoms, bonds and properties of the clone exist.
        SuperatomSgroupUtil.fixClonedAttachmentBonds(this, m);
	}

    public void clonecopy(int[] iatoms, MoleculeGraph g) {
        clonecopyMoleculeGraphWithoutSgroups(iatoms,null,0,g);
    }

    /**
     * Builds graph from the atoms in cnodes, or from all atoms when cnodes is null. When cedges is
     * null, only bonds with both ends among the chosen atoms are used. Clears the cached tables
     * and derived modules of graph, and bumps its change counter.
     */
    protected boolean clonecopyMoleculeGraphWithoutSgroups(int[] cnodes, MolBond[] cedges, int nb, MoleculeGraph graph) {

        graph.atomCount = 0;
        int na = cloneAtoms(cnodes,graph);

        // The bond list is built from the original atoms, before their bond references are
        // rewired.
        if(cedges==null) {
            MolAtom[] w = toAtomArray(cnodes);
            List<MolBond> tmp = getBondList(w, na);
            nb = tmp.size();
            cedges = tmp.toArray(new MolBond[nb]);
        }
        graph.theBonds = new MolBond[nb];
        graph.bondCount = 0;
        for (int i = 0; i < nb; ++i) {
            MolBond edge = cedges[i];
            MolBond newBond  = (MolBond)edge.clone();
            graph.addBond0(newBond);
        }

        // Stereo descriptors are cloned before fixAtomBondRefs, while the cloned atoms still
        // follow the same index order as cnodes.
        if (cnodes != null) {
            cloneBicycloStereoInformation(cnodes, graph);
        } else {
            cloneBicycloStereoInformation(graph);
        }

        boolean xbondFound = false;
        int i;
        if (cnodes != null) {
            for (i = 0; i < na; ++i) {
                MolAtom a0 = theAtoms[cnodes[i]];
                MolAtom a  = graph.theAtoms[i];
                xbondFound = xbondFound | fixAtomBondRefs(a0, a, graph, cedges, nb);
            }
        } else {
            for (i = 0; i < na; ++i) {
                MolAtom a0 = theAtoms[i];
                MolAtom a  = graph.theAtoms[i];
                xbondFound = xbondFound | fixAtomBondRefs(a0, a, graph, cedges, nb);
            }
        }

        graph.ctab = null;
        graph.btab = null;
        graph.incGrinvCC();
        if (graph.gearch != null) {
            graph.gearch.setGrinvOptions(0);
        }
        graph.orix = orix;
        graph.oriy = oriy;
        graph.oriz = oriz;
        graph.flags = flags;
        graph.parityModule = null;
        graph.aromataModule = null;
        graph.lonePairCounts = null;
        graph.lonePairCountsGrinvCC = 0L;
        graph.explicitLonePairCounts = null;
        if (graph.propertyContainer != null) {
            graph.propertyContainer.molecule = graph;
        }
        graph.setValenceCheckOptions(this.valenceCheckOptions);
        return xbondFound;
    }

    protected int cloneAtoms(int[] cnodes, MoleculeGraph graph) {
        int na;
        if (cnodes != null) {
            // The clone's arrays are sized exactly, and cnodes may list atoms in any order.
            na = cnodes.length;
            graph.theAtoms = new MolAtom[na];
            for (int i = 0; i < na; ++i) {
                MolAtom atom  = theAtoms[cnodes[i]];
                graph.addAtom0(atom.clone());
            }
        } else {
            na = atomCount;
            graph.theAtoms = new MolAtom[na];
            for (int i = 0; i < na; ++i) {
                MolAtom atom  = theAtoms[i];
                graph.addAtom0(atom.clone());
            }
        }
        return na;
    }

    /**
     * Clone the bicyclo stereo information of the original atoms to the clones (for a subgraph).
     * @param atomIndexes the array of the indexes of the original atom
     * @param targetGraph the new (cloned) graph of the new (cloned) atoms
     */
    private void cloneBicycloStereoInformation(int[] atomIndexes, MoleculeGraph targetGraph) {
        // Copies only when the source atoms belong to another parent. The subgraph path is the
        // reverse of the whole-graph overload, which requires the parent to be this graph.
        if (atomIndexes.length != 0 && theAtoms[atomIndexes[0]].getParent() != this) {
            for (int i = 0; i < targetGraph.atomCount; i++) {
                if (theAtoms[atomIndexes[i]].getBicycloStereo() != null) {
                    cloneStereoDescriptors(theAtoms[atomIndexes[i]], targetGraph.theAtoms[i], targetGraph);
                }
            }
        }
    }

    /**
     * Clone the bicyclo stereo information of the original atoms to the clones (for the 'same' graph).
     * @param targetGraph the new (cloned) graph of the new (cloned) atoms
     */
    private void cloneBicycloStereoInformation(MoleculeGraph targetGraph) {
        if (theAtoms != null && theAtoms.length > 0 && theAtoms[0] != null && theAtoms[0].getParent() == this) {
            for (int i = 0; i < targetGraph.atomCount; i++) {
                if (theAtoms[i].getBicycloStereo() != null) {
                    cloneStereoDescriptors(theAtoms[i], targetGraph.theAtoms[i], targetGraph);
                }
            }
        }
    }

    /**
     * Rewires the clone's bond references from a0's bonds to their cloned counterparts by index in
     * cedges. Bonds of a0 not among cedges leave null slots, which are then compacted out. Returns
     * true when any such cross-boundary bond was dropped.
     */
    private boolean fixAtomBondRefs(MolAtom a0, MolAtom a, MoleculeGraph graph, MolBond cedges[], int nb) {
        MolBond[] bonds = getBonds(a0);
        a.theBonds = new MolBond[bonds.length];
        a.bondCount = bonds.length;
        for (int j = bonds.length - 1; j >= 0; --j) {
            MolBond b0 = bonds[j];
            int k = -1;
            // When cedges is this graph's own bond array, indexOf gives the position directly
            // instead of a linear search.
            if (cedges == this.theBonds && nb == this.bondCount) {
                k = indexOf(b0);
            }
            else {
                k = findInArray(cedges, null, nb, b0);
            }
            if (k >= 0) {
                MolBond b = graph.theBonds[k];
                a.theBonds[j] = b;
                if (b.getAtom1() == a0) {
                    b.setAtom1(a);
                }
                if (b.getAtom2() == a0) {
                    b.setAtom2(a);
                }
            }
        }

        boolean xbondFound = false;
        // Walks backwards so that compacting a null slot only shifts entries already checked.
        // Example: slots [b0, null, b2] become [b0, b2] with bondCount 2.
        for (int j = bonds.length - 1; j >= 0; --j) {
            if (a.theBonds[j] == null) {
                xbondFound = true;
                for (int i = j + 1; i < a.bondCount; ++i) {
                    a.theBonds[i - 1] = a.theBonds[i];
                }
                a.theBonds[--a.bondCount] = null;
            }
        }
        return xbondFound;
    }

    private void cloneStereoDescriptors(MolAtom sourceAtom, MolAtom targetAtom, MoleculeGraph targetGraph) {
        BicycloStereoDescriptor[] descriptors = sourceAtom.getBicycloStereo();
        if (descriptors != null) {
            BicycloStereoDescriptor[] clonedDescriptors = new BicycloStereoDescriptor[descriptors.length];
            for (int i = 0; i < clonedDescriptors.length; i++) {
                // The descriptor atoms are mapped by their index in this graph, so the target
                // graph must keep the same atom order.
                clonedDescriptors[i] = new BicycloStereoDescriptor(targetGraph.getAtom(indexOf(descriptors[i].getConnectionAtom())),
                        descriptors[i].getStereoValue(), findTargetAtoms(descriptors[i].bridge1, targetGraph), findTargetAtoms(descriptors[i].bridge2, targetGraph));
            }
            targetAtom.setBicycloStereo(clonedDescriptors);
        }
    }

    private MolAtom[] findTargetAtoms(MolAtom[] sourceAtoms, MoleculeGraph targetGraph) {
        // A null bridge stays null in the clone.
        MolAtom[] targetAtoms = sourceAtoms != null ? new MolAtom[sourceAtoms.length] : null;
        if (sourceAtoms != null) {
            for (int j = 0; j < sourceAtoms.length; j++) {
                targetAtoms[j] = targetGraph.getAtom(indexOf(sourceAtoms[j]));
            }
        }
        return targetAtoms;
    }

    protected MolBond[] getBonds(MolAtom atom) {
        MolBond[] tmpBo = new MolBond[atom.getBondCount()];
        for (int i = 0; i < tmpBo.length; i++) {
            tmpBo[i] = atom.getBond(i);
        }
        return tmpBo;
    }

    /**
     * With an indices array, array[indices[i]] is compared and the position i within indices is
     * returned; -1 means not found. Objects are compared by identity.
     */
    protected static int findInArray(Object[] array, int[] indices,
                                     int n, Object o) {
        if (indices == null) {
            for (int i = 0; i < n; i++) {
                if (array[i] == o) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < n; i++) {
                if (array[indices[i]] == o) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null cnodes array returns the backing atom array itself, so it may contain trailing nulls
     * beyond atomCount.
     */
    private MolAtom[] toAtomArray(int[] cnodes) {
        if (cnodes == null) {
            return theAtoms;
        }

        int na = cnodes.length;

        MolAtom[] atoms = new MolAtom[na];

        for (int i = 0; i < na; i++) {
            atoms[i] = theAtoms[cnodes[i]];
        }

        return atoms;
    }

    /**
     * Copies this graph into <code>that</code> without cloning the atoms and
     * bonds; the atoms, bonds, tables and the property container are shared.
     * If <code>this</code> has no parent then <code>that</code> becomes its
     * own super graph.
     */
    @Deprecated
    public void clonelesscopy(MoleculeGraph that) {
        if (parentGraph == null) {
            that.superGraph = that;
        }

        // Arrays are new but their elements are the same atom and bond objects; ctab and btab are
        // shared by reference.
        that.theAtoms = new MolAtom[atomCount];
        that.atomCount = atomCount;
        System.arraycopy(theAtoms, 0, that.theAtoms, 0, atomCount);

        that.theBonds = new MolBond[bondCount];
        that.bondCount = bondCount;
        System.arraycopy(theBonds, 0, that.theBonds, 0, bondCount);
        that.ctab = ctab; // connection table
        that.btab = btab; // bond table

        // gearch
        if (gearch != null) {
            that.regenGearch();
            gearch.clonelesscopy(that.gearch);
        }

        that.grinvCC = grinvCC;

        that.orix = orix;
        that.oriy = oriy;
        that.oriz = oriz;

        that.flags = flags;

        that.parityModule = parityModule;
        that.aromataModule = aromataModule;
        // Lone pair caches are dropped, not shared, so that they are computed again for the copy.
        that.lonePairCounts = null;
        that.lonePairCountsGrinvCC = 0L;
        that.explicitLonePairCounts = null;

        that.propertyContainer = propertyContainer;
        // The shared container is handed over to the copy, so it no longer refers to this graph.
        that.propertyContainer.molecule = that;
    }

    /**
     * This method checks whether this molecule has any self-referring
     * properties.
     *
     * @return true if this molecule has any self-referring properties
     */
    public final boolean hasSelfReferringProperty() {
        for (MProp p : propertyContainer.getPropList()) {
            if (isSelfReference(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the value of the property is this molecule.
     */
    public boolean isSelfReference(MProp p) {
        return p.getPropValue() == this;
    }

    protected boolean fixSelfReferringProperty(MProp prop) {
        return false;
    }

    public String toString() {
        String s = super.toString();
        int i = s.lastIndexOf('.');
        StringBuilder sb = new StringBuilder(i >= 0 ? s.substring(i + 1) : s);

        int na = atomCount;
        int nb = bondCount;

        sb.append('[');

        // A single isolated atom is printed itself; otherwise counts appear, such as "3a,2b", and
        // the trailing comma is trimmed before a single separator is added.
        if (na == 1 && nb == 0) {
            sb.append(getAtom(0)).append(",");
        } else {
            boolean empty = true;

            if (na != 0) {
                sb.append(na).append("a,");
                empty = false;
            }

            if (nb != 0) {
                sb.append(nb).append("b,");
                empty = false;
            }

            if (!empty) {
                sb.setLength(sb.length() - 1);
            }

            sb.append(",");
        }

        sb.append(getLocation());
        sb.append(']');
        return sb.toString();
    }

    public MoleculeGraph clone() {
        // A graph that is its own super graph gives null, so the clone does not point back at this
        // object.
        MoleculeGraph m = new MoleculeGraph(superGraph == this ? null : superGraph, atomCount, bondCount);
        clonecopy(m);
        return m;
    }

    /**
     * returns the parity type of an atom:
     * <ul>
     * <li>0 - none
     * <li>1 - atom parity
     * <li>2 - bond parity
     * </ul>
     *
     * @param idx atom index
     */
    public int getParityType(int idx) {
        MolAtom a = getAtom(idx);
        int atno = a.getAtno();

        if (atno == 1) {
            return 0;
        }

        int edgeCount = a.getBondCount();

        // Exactly two bonds, both double, marks an allene-like centre with bond parity; other
        // two-bond cases fall through to 0.
        if (edgeCount == 2) {

            for (int i = 0; i < edgeCount; i++) {

                if (a.getBond(i).getType() != MolBond.DOUBLE) {
                    // let the usual handling process it
                    return 0;
                }
            }

            return 2;
        } else if (edgeCount == 3 || edgeCount == 4) {
            return 1;
        }

        return 0;
    }

    /**
     * Returns the parity of the i'th atom.
     *
     * @param i atom index
     */
    public int getParity(int i) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
                parityModule.setMolecule(this);
            }
            // The parity module is reloaded when the molecule changed since its last load.
            if (isParityRecalculationNeeded()) {
                parityModule.setMolecule(this);
            }
        }
        return parityModule.getParity(getAtom(i));
    }

    /**
     * returns the local parity of the specified atom. The returned value is 0
     * or one of the PARITY constant values.
     * 
     * @param i the index of the atom
     */
    public int getLocalParity(int i) {
        return getLocalParity(i, getParityType(i));
    }

    private int getLocalParity(int i, int type) {
        MolAtom atom = getAtom(i);

        if (type == 1) {
            int atno = atom.getAtno();
            int bondCount = atom.getBondCount();
            int impH = atom.getImplicitHcount();

            if (surelyNoParity(atom, atno, bondCount, impH)) {
                return 0;
            }

            int expH = 0;
            boolean centerS = atno == 16 || atno == 15;
            int doubleBondCount = 0;
            int updownWedgeCount = 0;

            // Any triple or higher bond, or, on S or P, a third double bond or a double bond to
            // something other than N, O, S or P, rules out parity.
            for (int j = bondCount - 1; j >= 0; j--) {
                MolAtom ligand = atom.getLigand(j);
                int ligandAtno = ligand.getAtno();

                if (ligandAtno == 1 && ligand.getMassno() == 0) {
                    expH++;
                }

                MolBond bond = atom.getBond(j);
                int bondType = bond.getType();

                if (bondType == MolBond.DOUBLE) {
                    doubleBondCount++;
                    if (centerS) {
                        if (doubleBondCount <= 2 && (
                                ligandAtno == 7 || ligandAtno == 8 ||
                                        ligandAtno == 16 || ligandAtno == 15)) {
                            ;
                        } else {
                            return 0;
                        }
                    }
                } else if (bondType > MolBond.DOUBLE) {
                    return 0;
                }

                int bondFlags = bond.getFlags();

                // A bond with both bits 0x30 set (wiggly) that starts at this atom gives parity 3
                // (either).
                if ((bondFlags & MolBond.STEREO1_MASK) == MolBond.WIGGLY && bond.getAtom1() == atom) {
                    return 3;
                }

                if ((bondFlags & MolBond.STEREO1_MASK) != 0) {
                    updownWedgeCount++;
                }
            }

            // A neutral, fully substituted atom with fewer than 4 bonds and no double bond has no
            // parity, unless it is in group 15.
            if (bondCount < 4 && doubleBondCount == 0 && atom.getImplicitHcount() == 0 && atom.getCharge() == 0 && PeriodicSystem.getColumn(atno) != 15) {
                return 0;
            }

            if (getDim() == 2 && updownWedgeCount == 0) {
                return 0;
            }

            // Two or more hydrogens, implicit or explicit, make the centre non-stereogenic. In 0D
            // the stored flag bits are returned.
            if (impH > 1 || impH + expH > 1) {
                return 0;
            } else if (getDim() == 0) {
                return getAtom(i).getFlags() & 7;
            }
            if (getExplicitLonePairCount(i) > 1) {
                return 0;
            }

            int parity = beldetia.core.calculations.Parity.getLocalParity(this, atom, type);
            // A computed value of 3 is reported as 0 from this method.
            return parity == 3 ? 0 : parity;
        } else if (type == 2) {
            return beldetia.core.calculations.Parity.getLocalParity(this, atom, type);
        }

        return 0;
    }

    private boolean surelyNoParity(MolAtom atom, int atno, int bondCount, int impH) {
        // Returns true when there is more than one implicit H, or when a three-bonded centre
        // without H is not S or P, and is not N whose twice-bond-sum is 6.
        return impH > 1 || (bondCount == 3 && impH == 0 && atno != 16 && atno != 15 && (atno != 7 || atom.twicesumbonds(true, false) != 6));
    }

    /**
     * Set the parity of the i'th atom to p.
     *
     * @param i The index of the atom.
     * @param p The new parity of the atom.
     */
    public boolean setParity(int i, int p) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setParity(i, p);
        }
    }

    /**
     * Sets parity of molecule atoms using the actual wedges.
     *
     * @param p the array of parity values for each atom
     */
    public boolean setParity(int[] p) {
        return setParity(p, true);
    }

    /**
     * Sets parity of molecule atoms.
     *
     * @param p the array of parity values for each atom
     * @param useActualWedges true, if actual bond stereo info is needed
     */
    public boolean setParity(int[] p, boolean useActualWedges) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setParity(p, useActualWedges);
        }
    }

    /**
     * Sets the local parity of the specified atoms.
     * 
     * @param p the parity flags w.r.t. the atoms
     * @param useActualWedges true, if the current stereo info of the molecule
     * should be used
     */
    public boolean setLocalParity(int[] p, boolean useActualWedges) {
        return setLocalParity(null, p, useActualWedges);
    }

    /**
     * Sets the local parity of the specified atoms.
     * 
     * @param idxes the index of the atoms
     * @param p the parity flags w.r.t. the atoms specified by
     * <code>idxes</code>
     * @param useActualWedges true, if the current stereo info of the molecule
     * should be used
     */
    public boolean setLocalParity(int[] idxes, int[] p, boolean useActualWedges) {
        // If only the first atom is not used in stereo calculation, nothing is set and false is
        // returned.
        if (!useOnlyFirstAtomInStereoCalculation) {
            return false;
        }
        return beldetia.core.calculations.Parity.setLocalParity(this, idxes, p, useActualWedges);
    }

    /**
     * Returns the chirality of the i'th atom, or 0 if the molecule has fewer
     * than 4 atoms.
     *
     * @param i the index of the atom
     */
    public int getChirality(int i) {
        if (getAtomCount() < 4) {
            return 0;
        }

        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
                parityModule.setMolecule(this);
            }
            if (isParityRecalculationNeeded()) {
                parityModule.setMolecule(this);
            }

            return parityModule.getChirality(getAtom(i));
        }
    }

    /**
     * Returns the stereo value of the i'th atom: its parity and chirality flags combined.
     *
     * @param i the index of the atom
     */
    public int getAtomStereo(int i) {
        return getParity(i) | getChirality(i);
    }

    /**
     * Sets the chirality of the atoms defined as the keys of the map.
     *
     * @param chiralities map containing the index of atoms as key and their
     *                    chirality as the value of the map
     */
    public boolean setChirality(Map<Integer, Integer> chiralities) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setChirality(chiralities);
        }
    }

    /**
     * Sets the chirality of the i'th atom to c. Values 24 and 3 are treated
     * as 0; other values than 0, 8 and 16 are rejected.
     *
     * @param i The index of the atom.
     * @param c the chirality
     */
    public boolean setChirality(int i, int c) {
        // 24 and 3 both map to 0 before validation.
        if (c == 24 || c == 3) {
            c = 0;
        }
        if (c != 0 &&
                c != 8 && c != 16) {
            return false;
        }
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setChirality(getAtom(i), c);
        }
    }

    /**
     * Returns the cis-trans configuration of the bond between the second and
     * third atoms with respect to the first and fourth atoms, or 0 if the bond
     * cannot express cis-trans isomerism.
     *
     * @param index1 index of the first atom
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param index4 index of the fourth atom
     */
    public int getStereo2(int index1, int index2, int index3, int index4) {
        int i = getBondTable().getBondIndex(index2, index3);

        if (i >= 0) {
            MolBond bond = getBond(i);

            if (MolBond.CAN_BE_CTDOUBLE[bond.getType()] ||
                    bond.isConjugated()) {
                MolAtom ctAtom1 = getAtom(index1);
                MolAtom ctAtom4 = getAtom(index4);
                // Bond atom order decides direction: if the bond starts at index3, the roles are
                // reversed so that the first reference atom lies next to bond atom 1.
                if (bond.getAtom1() == getAtom(index3)) {
                    return getStereo2(bond, ctAtom4, index3, index2, ctAtom1);
                }
                return getStereo2(bond, ctAtom1, index2, index3, ctAtom4);
            }
        }

        return 0;
    }

    /**
     * Returns the cis-trans configuration of the bond between the second and
     * third atoms with respect to the first and fourth atoms, or 0 if the bond
     * cannot express cis-trans isomerism.
     *
     * @param ctAtom1 the first atom
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param ctAtom4 the fourth atom
     */
    public int getStereo2(MolAtom ctAtom1, int index2, int index3, MolAtom ctAtom4) {
        int i = getBondTable().getBondIndex(index2, index3);

        if (i >= 0) {
            MolBond bond = getBond(i);

            if (MolBond.CAN_BE_CTDOUBLE[bond.getType()] ||
                    bond.isConjugated()) {
                if (bond.getAtom1() == getAtom(index3)) {
                    return getStereo2(bond, ctAtom4, index3, index2, ctAtom1);
                }
                return getStereo2(bond, ctAtom1, index2, index3, ctAtom4);
            }
        }

        return 0;
    }

    /**
     * Gets the CT stereo info of the bond based on the specified atoms.
     * 
     * @param bond the bond
     * @param ctAtom1 the first CT atom (could be {@code null})
     * @param ctAtom4 the second CT atom (could be {@code null})
     */
    public int getStereo2(MolBond bond, MolAtom ctAtom1, MolAtom ctAtom4) {
        return getStereo2(bond, ctAtom1, ctAtom4, false);
    }

    /**
     * Gets the CT stereo info of the bond based on the specified atoms.
     * 
     * @param bond the bond
     * @param ctAtom1 the first CT atom (could be {@code null})
     * @param ctAtom4 the second CT atom (could be {@code null})
     * @param grcheck passed on to the cis-trans capability check
     */
    public int getStereo2(MolBond bond, MolAtom ctAtom1, MolAtom ctAtom4, boolean grcheck) {
        if (ctAtom1 == null || ctAtom4 == null) {
            return 0;
        }
        if (!MolBond.CAN_BE_CTDOUBLE[bond.getType()] &&
                !bond.isConjugated()) {
            return 0;
        }
        MolAtom bondAtom1 = bond.getAtom1();
        MolAtom bondAtom2 = bond.getAtom2();

        int index2 = indexOf(bondAtom1);
        int index3 = indexOf(bondAtom2);

        // If the given reference atoms are swapped relative to bond atom 1 and atom 2, they are
        // passed in reversed order so that ctAtom1 sits on atom 1's side.
        if (ctAtom1.isBoundTo(bondAtom2) && ctAtom4.isBoundTo(bondAtom1)) {
            return getStereo2(bond, ctAtom4, index2,
                    index3, ctAtom1, grcheck);
        } else {
            return getStereo2(bond, ctAtom1, index2,
                    index3, ctAtom4, grcheck);
        }
    }

    /**
     * Gets the EZ stereo info of the specified bond.
     */
    public EZConfiguration getEZStereo(MolBond bond) {
        return EZConfiguration.forIntValue(getStereo2(bond));
    }

    /** 
     * Tells what is the CT (cis-trans) stereoisomery related configuration of the bond,
     * or 0 if the bond cannot express cis-trans isomerism.
     * @param b the bond
     */
    public int getStereo2(MolBond b) {
        synchronized (this) {
            // Fewer than 3 bonds cannot give a cis-trans centre with references on both ends.
            if (getBondCount() < 3 || !canBeCT(indexOf(b.getAtom1()), indexOf(b.getAtom2()), true)) {
                return 0;
            }
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
                parityModule.setMolecule(this);
            }
            if (isParityRecalculationNeeded()) {
                parityModule.setMolecule(this);
            }
            return parityModule.getCTStereoForBond(b);
        }
    }

    /**
     * Returns the cis-trans configuration of the bond with respect to the
     * specified ligand atoms.
     *
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param ctAtom4 the fourth atom
     */
    protected final int getStereo2(MolBond bond, MolAtom ctAtom1, int index2,
                                   int index3, MolAtom ctAtom4) {
        return getStereo2(bond, ctAtom1, index2, index3, ctAtom4, false);
    }

    /**
     * Returns the cis-trans configuration of the bond with respect to the
     * specified ligand atoms.
     *
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param ctAtom4 the fourth atom
     * @param grcheck passed on to the cis-trans capability check
     */
    protected final int getStereo2(MolBond bond, MolAtom ctAtom1, int index2, int index3, MolAtom ctAtom4, boolean grcheck) {
        // The low 4 bits of the flags hold the bond type; bits 0x1c0 hold the stored cis-trans
        // stereo.
        int flags = bond.getFlags();
        if (!MolBond.CAN_BE_CTDOUBLE[flags & MolBond.TYPE_MASK] &&
                !bond.isConjugated()) {
            return 0;
        }

        flags &= MolBond.STEREO2_MASK;

        if (getDim() != 0) {
            int bondIndex1, bondIndex3;

            // In 2D or 3D, the result is 0 unless the bond can be cis-trans, both reference atoms
            // are in this graph, and each is joined to its end atom by a bond that may act as a
            // cis-trans single.
            if (!canBeCT(index2, index3, grcheck) ||
                    indexOf(ctAtom1) < 0 || indexOf(ctAtom4) < 0 ||
                    (bondIndex1 = getBondTable().getBondIndex(indexOf(ctAtom1),
                            index2)) < 0 ||
                    (bondIndex3 = getBondTable().getBondIndex(index3,
                            indexOf(ctAtom4))) < 0 ||
                    !MolBond.CAN_BE_CTSINGLE[
                            this.getBond(bondIndex1).getType()] ||
                    !MolBond.CAN_BE_CTSINGLE[
                            this.getBond(bondIndex3).getType()]) {
                return 0;
            }

            // If both cis/trans bits are set (0xc0 = 192), the stored flags are returned as they
            // are.
            if ((flags & CIS_TRANS) == CIS_TRANS) {
                return flags;
            }

            int stereo;

            // The geometry is used only when no neighbouring bond is wiggly and the bond is either
            // not degenerate or has a coordinate-bond neighbour; otherwise the result is 192.
            if (!MolBondUtil.hasBondWigglyNeighbour(bond) &&
                    (!MolBondUtil.isDegenerateCTBond(bond, this) ||
                            hasCoordinateBond(bond))) {
                stereo = bond.calcStereo2(ctAtom1, ctAtom4);
            } else {
                stereo = CIS_TRANS;
            }

            // Bit 0x100 from the stored flags is kept in the computed value.
            return (stereo | (flags & CTUNSPEC));
        } else {
            // In 0D, the stored flags are re-expressed for the given reference atoms; a result of
            // 0 becomes 192 when the bond can be cis-trans.
            flags = bond.transformCT(ctAtom1, ctAtom4, flags);

            // check whether the bond can be a stereocentre according
            // to the actual Ctab

            if (flags == 0) {
                return canBeCT(index2, index3, grcheck) ?
                        CIS_TRANS : 0;
            }

            return canBeCT(index2, index3, grcheck) ?
                    flags : 0;
        }
    }

    private static boolean hasCoordinateBond(MolBond b) {
        return MolAtomUtil.hasBondWithType(b.getAtom1(), MolBond.COORDINATION) ||
               MolAtomUtil.hasBondWithType(b.getAtom2(), MolBond.COORDINATION);
    }    

    protected void removeBond(MolBond bond, int cleanupFlags) {
        int n = bondCount;

        for (int i = 0; i < n; i++) {
            if (theBonds[i] == bond) {
                removeBond0(i, cleanupFlags);
                return;
            }
        }
    }

    protected void removeBond(int i, int cleanupFlags) {
        removeBond0(i, cleanupFlags);
    }

    private void removeBond0(int i, int cleanupFlags) {
        MolBond bond = theBonds[i];
        bondCount--;
        // Shifts the bonds after i one slot left, so bonds keep their order. bondCount is already
        // decremented, so bondCount - i entries are moved; for 5 bonds and i = 1, bonds 2..4 go to
        // 1..3.
        System.arraycopy(theBonds, i + 1, theBonds, i,
                bondCount - i);

        // The last slot now holds a duplicate reference after the shift; clearing it keeps every
        // slot at or past bondCount null.
        theBonds[bondCount] = null;

        if (bond.getParent() == this) {
            bond.setParent(null);
        }

        // Every bond that moved down one slot has its stored index decremented to match its new
        // position. Bonds owned by another parent keep their index.
        for (int j = bondCount - 1; j >= i; j--) {
            MolBond shiftedBond = getBond(j);

            if (shiftedBond != null &&
                    shiftedBond.getParent() == this) {
                shiftedBond.setIndex(shiftedBond.getIndex() - 1);
            }
        }

        // Bit 1 of cleanupFlags detaches the bond from its end atoms; without it the atoms still
        // list the removed bond.
        if ((cleanupFlags & 1) != 0) {
            cleanUpEdge(bond);
        }

        // The connection table is rebuilt after any removal, since bond indices have shifted.
        resetCtab();
        
        // Bicyclo stereo is recomputed only when the bond was actually detached (bit 1) and bit
        // 0x80 does not suppress it.
        if (hasBicycloStereo && (cleanupFlags & 1) != 0 
                             && (cleanupFlags & 0x80) == 0) {
            recalculateBicycloStereoRelatedInfo();
        }
    }

    private void recalculateBicycloStereoRelatedInfo() {
        BicycloStereoRecognizer bicycloRecognizer = new BicycloStereoRecognizer();
        bicycloRecognizer.calculateDescriptors(this);
        HashMap<Integer, BicycloStereoDescriptor[]> bicycloDescriptors = bicycloRecognizer.getDescriptors();
        
        hasBicycloStereo = !bicycloDescriptors.isEmpty();

        for (int atomId = 0; atomId < atomCount; atomId++) {
            BicycloStereoDescriptor[] currentDescriptor = bicycloDescriptors.get(atomId);
            theAtoms[atomId].setBicycloStereo(currentDescriptor);
        }
    }

    // disconnect bond from the bond's 2 node atoms

    private void cleanUpEdge(MolBond e) {
        MolAtom atom1 = e.getAtom1();
        MolAtom atom2 = e.getAtom2();

        if (atom1 != null) {
            removeBondAndResetParity(atom1, e);
        }

        if (atom2 != null) {
            removeBondAndResetParity(atom2, e);
        }
    }

    private void removeBondAndResetParity(MolAtom atom, MolBond bond) {
        int indexOfAtom = indexOf(atom);
        int parityType = -1;

        // The parity type is read before the bond is removed, because removal changes the bond
        // count that getParityType depends on. It is read only for 0D graphs and for atoms in this
        // graph; otherwise it stays -1 and no parity is touched.
        if (getDim() == 0 && indexOfAtom > -1) {
            parityType = getParityType(indexOfAtom);
        }

        atom.removeBond(bond);

        // recalculate the atom parity after the removal; bond parity is reset

        if (parityType == 1) {
            // Atom parity is recomputed from the new neighbourhood and written into the low 3 flag
            // bits. A bond-parity atom has its parity bits cleared instead.
            int localParity = getLocalParity(indexOfAtom, parityType);
            atom.setFlags(localParity, 7);
        } else if (parityType == 2) {
            atom.setFlags(0, 7);
        }
    }

    private void removeH(int i, int cleanupFlags) {
        MolAtom atom = getAtom(i);

        // The stereo-preserving path runs only when bit 2 of cleanupFlags is set and the atom has
        // exactly one bond.
        if ((cleanupFlags & 2) != 0 && atom.getBondCount() == 1) {
            MolAtom otherAtom = atom.getLigand(0);
            MolBond bond = atom.getBond(0);
            int otherIndex = indexOf(otherAtom);

            // the neighbour is not in this graph
            if (otherIndex < 0) {
                removeAtom00(i, cleanupFlags);
                return;
            }

            // The neighbour's parity is captured before the removal; Sgroup atoms count as 0. A
            // low-two-bit value of 1 or 2 means a parity is set.
            int parity = otherAtom instanceof SgroupAtom ? 0 : getParity(otherIndex);
            int x = parity & 3;
            boolean parityIsSet = x == 1 || x == 2;
            MolAtom neighbour = otherAtom;
            MolAtom ctAtom1 = null;
            MolAtom ctAtom4 = null;
            MolBond otherBond = null;
            int stereoFlags = 0;

            // When the neighbour keeps three bonds, a wedge on another of its bonds that refers to
            // the removed atom as a cis-trans reference has its up/down bits flipped (XOR 0xc0),
            // so the configuration still reads the same.
            if (neighbour.getBondCount() == 3) {
                for (int k = 0; k < otherAtom.getBondCount() && otherBond == null; k++) {
                    MolBond b = neighbour.getBond(k);

                    if (b == bond) {
                        continue;
                    }

                    stereoFlags = b.getFlags() & MolBond.STEREO2_MASK;
                    x = stereoFlags & CIS_TRANS;

                    MolAtom farAtom = b.getOtherAtom(neighbour);

                    if ((x == CIS || x == TRANS) && farAtom.getBondCount() >= 2) {
                        otherBond = b;
                        ctAtom1 = b.getCTAtom1();
                        ctAtom4 = b.getCTAtom4();

                        if (ctAtom1 == atom || ctAtom4 == atom) {
                            stereoFlags ^= CIS_TRANS;
                            otherBond.setStereo2Flags(ctAtom1, ctAtom4, stereoFlags);
                        }
                    }
                }
            }

            removeAtom00(i, cleanupFlags);

            // Removal can shift atom indices, so the neighbour's index is looked up again before
            // its parity is restored.
            otherIndex = indexOf(otherAtom);

            // Parity is restored only in 2D, only if one was set, and only when the neighbour is
            // left with three bonds.
            if (getDim() == 2 && parityIsSet && otherAtom.getBondCount() == 3) {
                setParity(otherIndex, parity);
            }
        } else {
            removeAtom00(i, cleanupFlags);
        }
    }

    /**
     * regenerates the bond array from the bonds of the available atoms;
     * <code>theAtoms</code> remains untouched.
     */
    public void regenBonds() {
        // Bonds are re-collected from the atoms, and each one is added again with a fresh index.
        List<MolBond> tmp = getBondList(theAtoms, atomCount);
        theBonds = new MolBond[tmp.size()];
        bondCount = 0;

        for (int i = 0; i < tmp.size(); i++) {
            MolBond e = tmp.get(i);
            addBond0(e);
        }

        resetCtab();
    }

    /**
     * removes bond connections and removes link to the atom. The remaining
     * object is <em>undefined</em>.
     */
    protected void isolate(MolAtom node) {
        // Runs backwards because removing bonds changes the atom's bond list. Slots are set to
        // null without compacting; removeIsolatedBonds or removeIsolatedAtoms must follow.
        for (int i = node.getBondCount() - 1; i >= 0; i--) {
            MolBond edge = node.getBond(i);
            MolAtom ligand = edge.getOtherAtom(node);
            ligand.removeBond(edge);
            theBonds[edge.getIndex()] = null;
            edge.setIndex(-1);
        }
        theAtoms[node.index] = null;
        node.index = -1;
        node.theBonds = null;
    }

    /**
     * removes bond connections and removes link to the bond. The remaining
     * object is <em>undefined</em>.
     */
    protected void isolate(MolBond edge) {
        MolAtom atom1 = edge.getAtom1();
        MolAtom atom2 = edge.getAtom2();

        if (atom1 != null) {
            atom1.removeBond(edge);
        }

        if (atom2 != null) {
            atom2.removeBond(edge);
        }

        theBonds[edge.getIndex()] = null;
        edge.setIndex(-1);
    }

    /**
     * removes the isolated nodes and compacts the atom array.
     */
    protected void removeIsolatedAtoms() {
        // Compacts in place, keeping order; k is the last filled slot, so an all-null array gives
        // a count of 0.
        int k = -1;

        for (int i = 0; i < atomCount; i++) {
            if (theAtoms[i] != null) {
                k++;
                theAtoms[k] = theAtoms[i];
                theAtoms[k].index = k;
            }
        }

        for (int i = k + 1; i < atomCount; i++) {
            theAtoms[i] = null;
        }

        atomCount = k + 1;
    }

    /**
     * removes the isolated edges and compacts the bond array.
     */
    protected void removeIsolatedBonds() {
        int k = -1;

        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i] != null) {
                k++;
                theBonds[k] = theBonds[i];
                theBonds[k].setIndex(k);
            }
        }

        for (int i = k + 1; i < bondCount; i++) {
            theBonds[i] = null;
        }

        bondCount = k + 1;
    }

    public boolean canBeCT(int index2, int index3) {
        return canBeCT(index2, index3, true);
    }

    /**
     * checks whether the bond between the 2 atoms can be a stereocentre for
     * cis/trans isomerism
     * @param grcheck passed on to the checks of the end atoms
     */
    public boolean canBeCT(int index2, int index3, boolean grcheck) {
        int bondType;
        btab = getBondTable();
        int k = btab.getBondIndex(index2, index3);

        if (k >= 0) {
            MolBond bond = getBond(k);

            // Conjugated bonds count as possible cis-trans centres whatever their type.
            if (bond.isConjugated()) {
                return true;
            }

            bondType = bond.getType();

            if (!MolBond.CAN_BE_CTDOUBLE[bondType]) {
                return false;
            }

            // Both end atoms must pass canBeCTAtom, each checked against the other end.
            ctab = getCtab();

            if (!canBeCTAtom(index2, ctab[index2], btab, index3, grcheck)) {
                return false;
            }

            if (!canBeCTAtom(index3, ctab[index3], btab, index2, grcheck)) {
                return false;
            }

            return true;
        }

        return false;
    }


    public boolean canBeCT(MolBond bond) {
        return canBeCT(indexOf(bond.getAtom1()),
                indexOf(bond.getAtom2()), true);
    }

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
                if (!MolBond.CAN_BE_CTSINGLE[bondType] && bondType != MolBond.COORDINATION) {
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
        return dearomatize(DEAROM_GENERAL);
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
        if (method == DEAROM_HUCKELCHECK || method == DEAROM_HUCKELCHECK_EX) {
            success = c.huckelCheck(this);
            if (method == DEAROM_HUCKELCHECK_EX && !success) {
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
        if (method == AROM_CHUCKEL) {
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
            if (method == AROM_GENERAL) {
                if (!isGrinvCCValid() || aromataModule.getGeneralGrinvCC() != grinvCC) {
                    aromataModule.setMol(this);
                    aromataModule.generalAromatize(); // GENERAL
                    // The grinvCC is stored only after aromatizing, so a failed run leaves the
                    // cache invalid and the next call retries.
                    aromataModule.setGeneralGrinvCC(grinvCC);
                }
            } else if (method == AROM_BASIC) {
                if (!isGrinvCCValid() || aromataModule.getBasicGrinvCC() != grinvCC) {
                    aromataModule.setMol(this);
                    aromataModule.basicAromatize(); // BASIC
                    aromataModule.setBasicGrinvCC(grinvCC);
                }
            } else if (method == AROM_LOOSE) {
                if (!isGrinvCCValid() || aromataModule.getMDLGrinvCC() != grinvCC) {
                    aromataModule.setMol(this);
                    aromataModule.mdlAromatize(); // MDL
                    aromataModule.setMDLGrinvCC(grinvCC);
                }
            } else if (method == AROM_SUBSTRUCTURE) {
                aromataModule.setMol(this);
                aromataModule.substrAromatize(); // SUBSTR
            } else if (method == AROM_AMBIGUOUS) {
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
                    if (b.getType() == MolBond.DOUBLE) {
                        connNum--;
                    }
                    if (b.getType() == MolBond.TRIPLE) {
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
        return atom.getParent() == this ? atom.index : findAtom(atom);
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
                if ((b.getFlags() & MolBond.STEREO1_MASK) != MolBond.WIGGLY) {
                    b.setFlags(0, MolBond.STEREO1_MASK); // reset bond parity flags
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

  /**
   * Tries to restore previously stored heavy objects.
   */
  protected Object[] restoreCache(int depth) {
    if (cacheMemory == null) return null;
    int k = cacheMemory.size();
    if (k == 0) return null;
    // Entries are taken from the end of the list, so caches are restored in the reverse order in
    // which they were stored. The entry is removed even when it turns out to be stale.
    Object[] x = cacheMemory.remove(k - 1);
    long g_stored = ((Long)x[0]).longValue();
    long g_now    = getGrinvCC();
    // Restores the cached tables only if the graph invariant change counter is unchanged since
    // they were stored; otherwise the entry is dropped and null is returned.
    if (g_stored == g_now){
      ctab = (int[][])x[1];
      btab = (BondTable) x[2];
      // A missing ring search snapshot in slot 3 restores no search auxiliaries and clears gearch
      // instead. When the snapshot is present, gearch must already be set.
      if(x[3] != null){
        gearch.restoreCache((List)x[3]);
      }else{
        gearch = null;
      }
      lonePairCounts = (int[])x[4];
      lonePairCountsGrinvCC = ((Long)x[5]).longValue();
      explicitLonePairCounts = (int[])x[6];
      return x;
    } else {
      return null;
    }
  }

  /**
   * Calculates if the molecule contains more than one chiral atom.
   */
  public boolean isMultiChiral() {
    return (getFlags() & 8) > 0;
  }

  public void adjustMultiChiralFlag() {
    int atomCount = getAtomCount();
    int chiralCount = 0;
    // Stops counting at two chiral atoms, because only "more than one" matters. The flag is only
    // ever set here and never cleared.
    for (int atomIdx = 0; atomIdx < atomCount && chiralCount < 2; atomIdx++) {
      if (getParity(atomIdx) != 0) {
        chiralCount++;
      }
    }
    if (chiralCount > 1) {
      setFlags(getFlags() | 8);
    }
  }

  /**
   * For a Parity instance stored in `parityModule' it is necessary to have an up to date molecule structure.
   * Thus if no one makes the structure change then no need for parity recalculation.
   */
  private boolean isParityRecalculationNeeded() {
    if (parityModule == null) return true; // no appropriate data in the module --> recalc
    long parityGrinvCC = parityModule.getGrinvCC();
    // A counter of zero in the module counts as never computed, so zero always forces a
    // recalculation.
    if (parityGrinvCC == 0 || parityGrinvCC != grinvCC) return true;
    return false;
  }

  /**
   * Tests if this graph is a {@link Molecule} instance.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public boolean isMolecule() {
    return (this instanceof Molecule);
  }

  /**
   * Tests if any atom or bond of this graph is a query atom or bond.
   */
  public boolean isQuery() {
    for (int x = 0; x < atomCount; x++) {
      MolAtom a = theAtoms[x];
      if (a.isQuery()) return true;
    }
    for (int i = 0; i < bondCount; i++) {
      MolBond b = theBonds[i];
      if (b.isQuery()) return true;
    }
    return false;
  }

  /**
   * Also clears the parent's caches first. An options value of 0 clears everything; otherwise bit
   * 4 clears parity, bit 8 clears aromaticity and bit 0x20 clears the neighbour and bond tables.
   */
  public void clearCachedInfo(int options) {
    MoleculeGraph p = getParent();
    if (p != null) p.clearCachedInfo(options);
    if (gearch != null) gearch.clear(options);
    if (options == 0 ||
            (options & 4) != 0)
      parityModule = null;
    if (options == 0 ||
            (options & 8) != 0)
      aromataModule = null;
    if (options == 0 ||
            (options & 0x20) != 0) {
      ctab = null;
      btab = null;
    }
    if (options == 0) {
      theSmolecule = null; // MySmolecule
      gearch = null;
      cacheMemory = null;
      lonePairCounts = null;
      explicitLonePairCounts = null;
    }
  }

  /**
   * @deprecated Superseded by {@link GeomUtil#arrangeComponents(MoleculeGraph, boolean, boolean)}.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public boolean arrangeComponents() {
    return GeomUtil.arrangeComponents(this, true, true);
  }

  public void setGrinvOptions(int opt) {
    // Creates gearch on demand so the options can be set on it; getGrinvOptions reports 0 while
    // gearch is null.
    if (gearch == null) regenGearch();
    gearch.setGrinvOptions(opt);
  }

  public int getGrinvOptions() {
    return gearch != null ? gearch.getGrinvOptions() : 0;
  }

  /**
   * Sets whether only the first atom is used in stereo calculation, and invalidates the graph invariants.
   */
  public void useOnlyFirstAtomInStereoCalculation(boolean f) {
    useOnlyFirstAtomInStereoCalculation = f;
    // Changing this setting invalidates the graph invariants, so caches tied to the old counter
    // are treated as stale.
    incGrinvCC();
  }

  /**
   * Returns whether only the first atom is used in stereo calculation.
   */
  public boolean isOnlyFirstAtomInStereoCalculation() {
    return useOnlyFirstAtomInStereoCalculation;
  }

  /**
   * Summarizes conservative quantities of atoms on a per atomic number basis.
   */
  protected void sumConservedQuantities(MolAtom a, int[] atoms, int sign) {
    int atno = a.getAtno();
    // Atomic number 134 is counted in the total atom count and in slot 136 only, with no charge or
    // hydrogen contribution. Atomic number 130, non-positive values and numbers too large for the
    // array are ignored.
    if (atno == 134) {
      atoms[0] += sign;
      atoms[136] += sign;
    } else if (atno != 130 && atno > 0 && atno < atoms.length - 2) {
      atoms[0] += sign; //total number of atoms
      atoms[1] += sign * a.getCharge(); //total charge
      atoms[2] += sign * a.getImplicitHcount(); //total number of implicit H atoms
      // Element counts start at index 2 plus the atomic number, after the total count, total
      // charge and implicit hydrogen count. For example, atno 6 goes to atoms[8].
      atoms[atno + 2] += sign; //number of atoms of a given element
    }
  }

  /**
   * Returns the neighbour table.
   * If <tt>ctab</tt> is null, than it will be regenerated.
   */
  public int[][] getCtab() {
    if (ctab == null) regenCtab();
    return ctab;
  }

  /**
   * Returns the bond table; it is regenerated if it's null.
   */
  public BondTable getBondTable() {
    if (btab == null) regenBtab();
    return btab;
  }

  /**
   * Finds fragments related to the current state of the molecule structure.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public <C extends MoleculeGraph> C[] findFrags(Class<C>  cl) {
    return findFrags(cl, 1);
  }

  /**
   * Finds fragments related to the current state of the molecule structure.
   * Then, fragments are tracked and their bonds are reordered as in the original graph.
   */
  public <C extends MoleculeGraph> C[] findFrags(Class<C> cl, int fragmentationType) {
    int[][] ctab = getCtab();
    BondTable btab = getBondTable();
    int[] fragIds = getFragIds(fragmentationType);
    C[] graphs = createFrags(fragmentationType, ctab, btab, fragIds, cl);
    trackFragments(graphs);
    restoreBondOrdering(graphs);
    return graphs;
  }

  /**
   * Reorder fragment bonds to be same as original bonds.
   * For instance if original molecule has bonds in this order : 0-1, 2-3, 1-2, 0-4
   * then fragments that can have the same atom/bond indexes, but bond order in fragment's could be different.
   * Consider fragment contains bond 2-3 and bond 1-2(in this order) will be reordered to 1-2, 2-3.
   */
  private void restoreBondOrdering(MoleculeGraph[] graphs) {
    for (MoleculeGraph g : graphs) {
      restoreBondOrdering(g);
    }
  }

  /**
   * Walks the original bonds in order and appends every fragment bond that equals each one, so the
   * fragment keeps the parent's bond order. The array keeps its old length; any slots left
   * unfilled stay null.
   */
  private void restoreBondOrdering(MoleculeGraph molGraph) {
    MolBond[] ordered = new MolBond[molGraph.theBonds.length];
    int idx = 0;
    Iterator<MolBond> origBondIterator = bondIterator();
    // If either graph has no bonds, the fragment's order is left unchanged.
    if (!origBondIterator.hasNext() || !molGraph.bondIterator().hasNext()) {
      return;
    }
    while (origBondIterator.hasNext()) {
      MolBond originalBond = origBondIterator.next();
      Iterator<MolBond> fragmentBondIterator = molGraph.bondIterator();
      while (fragmentBondIterator.hasNext()) {
        MolBond b = fragmentBondIterator.next();
        if (isSameBond(originalBond, b)) {
          ordered[idx++] = b;
        }
      }
    }
    molGraph.theBonds = ordered;
  }

  private boolean isSameBond(MolBond a, MolBond b) {
    return MolBondUtil.equals(a, b);
  }

  private Iterator<MolBond> bondIterator() {
    return new Iterator<MolBond>() {
      int current = 0;

      @Override
      public boolean hasNext() {
        return current < bondCount;
      }

      @Override
      public MolBond next() {
        if (!hasNext()) {
          throw new NoSuchElementException("No more bond");
        }
        return theBonds[current++];
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException("Removal is not supported.");
      }
    };
  }

  /**
   * Returns connectivity indices for each atom; <tt>k</tt>th atom belongs to <tt>i</tt>th molecule
   * if the value at <tt>k</tt>th entry of the returned array equals to <tt>i</tt>.
   * @deprecated superseded by findComponentIds(int[])
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public final int[] findComponentIds() {
    return getFragIds(0);
  }

  /**
   * Returns connectivity indices for each atom identified by <tt>inds</tt> index array; <tt>k</tt>th atom
   * belongs to <tt>i</tt>th molecule if the value at <tt>k</tt>th entry of the returned array equals to <tt>i</tt>.
   * If <tt>inds</tt> is <tt>null</tt>, all atoms are used.
   */
  public final int[] findComponentIds(int[] inds) {
    return inds==null ? getFragIds(0) : createSelection(inds).getFragIds(0);
  }

  /**
   * Marks the chosen atoms with a temporary property so a bond is selected only when both of its
   * ends are marked. The marks are removed again before returning.
   */
  private SelectionMolecule createSelection(int[] inds) {
    final String SELECTED = "SELECTED";

    SelectionMolecule sel = new SelectionMolecule();
    for (int ind : inds) {
      MolAtom atom = getAtom(ind);
      atom.putProperty(SELECTED, "true");
      sel.add(getAtom(ind));
    }
    for (int i = getBondCount() - 1; i >= 0; i--) {
      MolBond bond = getBond(i);
      if (bond.getAtom1().containsPropertyKey(SELECTED) && bond.getAtom2().containsPropertyKey(SELECTED))
        sel.add(bond);
    }
    for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
      sel.getAtom(i).removeProperty(SELECTED);
    }
    return sel;
  }

  /**
   * Returns the fragment count for fragmentation type 1.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public final int getFragCount() {
    return getFragCount(1);
  }

  public final int getFragCount(int fragmentationType) {
    if (gearch == null) regenGearch();
    return gearch.fragCount(fragmentationType);
  }

  public final int[] getFragIds(int fragmentationType) {
    if (gearch == null) regenGearch();
    return gearch.getFragIds(fragmentationType);
  }

  /**
   * Release old Gearch, if any and recreate a new one.
   */
  protected final void regenGearch() {
    gearch = createGearch();
  }

  /**
   * Finds the <tt>i</tt>th component of a molecule or molecules and stores that
   * in <tt>frag</tt>.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public final void findFrag(int i, MoleculeGraph frag) {
    findFrag(i, 1, frag);
  }

  public final void findFrag(int i, int fragmentationType, MoleculeGraph frag) {
    int[] fragIds = getFragIds(fragmentationType);
    findFragById(fragIds[i], fragmentationType, frag);
  }

  /**
   * Finds a fragment identified by <code>fragId</code>, an id that comes from
   * <code>getFragIds(fragmentationType)</code>, and stores it in <code>frag</code>.<br>
   */
  public final void findFragById(int fragId, int fragmentationType, MoleculeGraph frag) {
    int[][] ctab = getCtab();
    BondTable btab = getBondTable();
    int[] fragIds = getFragIds(fragmentationType);
    // Adding atoms to frag can change an atom's parent. The parents are recorded first so
    // endAtomCorruption can tell which atoms were moved.
    MoleculeGraph[] parents = beginAtomCorruption();
    for (int atom = 0; atom < fragIds.length; atom++) {
      if (fragIds[atom] == fragId) {
        MolAtom a = getAtom(atom);
        if (!frag.contains(a)) frag.add(a);
        int[] neighbors = ctab[atom];
        for (int j = 0; j < neighbors.length; j++) {
          int neighbor = neighbors[j];
          // Each bond is visited once, from its lower-indexed end.
          if (neighbor > atom) {
            if (fragIds[neighbor] == fragId) {
              MolBond b = getBond(btab.getBondIndex(atom, neighbor));
              if (!frag.contains(b)) frag.add(b);
            }
          }
        }
      }
    }
    endAtomCorruption(parents);
  }

  private MoleculeGraph[] beginAtomCorruption() {
    MoleculeGraph[] parents = new MoleculeGraph[getAtomCount()];
    for (int i = 0; i < parents.length; i++) {
      parents[i] = getAtom(i).getParent();
    }
    return parents;
  }

  /**
   * For each atom whose parent changed during fragment building, the atom is removed from its
   * recorded parent. This happens only when that parent is a real atom parent, and a Molecule
   * parent is handled through removeAtom0.
   */
  private void endAtomCorruption(MoleculeGraph[] parents) {
    for (int i = parents.length - 1; i >= 0; i--) {
      MolAtom a = getAtom(i);
      MoleculeGraph p = parents[i];
      if (a.getParent() != p) {
        if (p != null && p.isRealAtomParent()) {
          if (p instanceof Molecule) {
            ((Molecule) p).removeAtom0(a, 0);
          } else {
            p.removeAtom(a, 0);
          }
        }
      }
    }
  }

  /**
   * Create fragments.
   */
  private <C extends MoleculeGraph> C[] createFrags(int opts,
                                                    int[][] ctab,
                                                    BondTable btab,
                                                    int[] fragIds,
                                                    Class<C> cl) {
    // The array size comes from the current gearch; if gearch is null the array is empty and any
    // atom would index past it. findFrags calls getFragIds first, which creates gearch.
    int nFrags = gearch != null ? gearch.fragCount(opts) : 0;
    @SuppressWarnings("unchecked")
    C[] frags = (C[]) Array.newInstance(cl, nFrags);
    MoleculeGraph[] parents = beginAtomCorruption();
    for (int atom = 0; atom < fragIds.length; atom++) {
      int fragId = fragIds[atom];
      C frag = frags[fragId];
      // if frag does not exists
      if (frag == null) {
        try {
          // The fragment class needs an accessible no-argument constructor; any failure here is
          // wrapped in a RuntimeException.
          frag = frags[fragId] = cl.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
        makeItSimilar(frag);
        frag.setDim(getDim());
      }
      frag.addAtomToFragment(getAtom(atom));
      int[] neighbors = ctab[atom];
      for (int i = 0; i < neighbors.length; i++) {
        int neighbor = neighbors[i];
        if (neighbor > atom && fragIds[neighbor] == fragId) {
          MolAtom a1 = getAtom(atom);
          MolAtom a2 = getAtom(neighbor);
          // Between two Sgroup atoms there can be several bonds, so all of them are added rather
          // than one looked up through the bond table.
          if (a1 instanceof SgroupAtom && a2 instanceof SgroupAtom) {
            List<Integer> bonds = MolBondUtil.getBonds(this, (SgroupAtom)a1, (SgroupAtom)a2);
            for (int index : bonds) {
              frag.add(getBond(index));
            }
          } else {
            // just to compute right bond index between neighbor and atom
            a2.parentGraph = a1.parentGraph;
            frag.add(getBond(btab.getBondIndex(atom, neighbor)));
            a2.parentGraph = parents[neighbor];
          }
        }
      }
    }
    endAtomCorruption(parents);
    return frags;
  }

  /**
   * Collects all of the basic disconnected fragments in the molecule graph and returns them
   * in a fragment graph array.
   */
  public final <C extends MoleculeGraph> C[] findBasicFrags(Class<C> cl) {
    // Large molecules are split into substructures first and their fragments are concatenated, in
    // substructure order.
    if (isLargeMolecule())
      return findBasicFragsLarge(cl);
    else
      return findBasicFrags0(cl);
  }

  /**
   * Collects all of the basic disconnected fragments in the molecule graph and returns them
   * in a fragment graph array, without splitting the graph into substructures first.
   */
  <C extends MoleculeGraph> C[] findBasicFrags0(Class<C> cl) {
    int[][] ctab = getCtab();
    BondTable btab = getBondTable();
    // Gearch is always rebuilt here, so the fragment ids reflect the current structure and are not
    // taken from a stale cache.
    regenGearch();
    return createFrags(0, ctab, btab, gearch.getFragIds(0), cl);
  }

  /**
   * Collects all of the basic disconnected fragments in the molecule graph substructure by
   * substructure and returns them in a fragment graph array. Used for large molecules.
   */
  <C extends MoleculeGraph> C[] findBasicFragsLarge(Class<C> cl) {
    MoleculeGraph[] substructures = getSubstructures();
    ArrayList<C> list = new ArrayList<>();
    for (MoleculeGraph substructure : substructures) {
      C[] frags = substructure.findBasicFrags0(cl);
      list.addAll(Arrays.asList(frags));
    }
    @SuppressWarnings("unchecked")
    C[] fragsToReturn = (C[]) Array.newInstance(cl, list.size());
    return list.toArray(fragsToReturn);
  }

  ///////////////////  SERIALIZATION  /////////////////////

  private void writeObject(ObjectOutputStream oos) throws IOException {
    // The version byte must be raised whenever the layout below changes, and readObject must be
    // taught to branch on the new value; readObject rejects any version above 4.
    oos.writeByte(4); //version number
    oos.writeInt(atomCount);
    for (int i = 0; i < atomCount; i++) oos.writeObject(theAtoms[i]);
    oos.writeInt(bondCount);
    for (int i = 0; i < bondCount; i++) oos.writeObject(theBonds[i]);
    // these two cannot be final: readObject fills them up anyway
    oos.writeObject(parentGraph);
    oos.writeObject(superGraph);
    // Packs the dimension into the low two bits, the absolute stereo flag into bit 4 and flag 0x20
    // into the same byte; readObject unpacks exactly these bits.
    int f = getDim() & 3;
    if (isAbsStereo()) {
      f |= 4;
    }
    if ((getFlags() & 0x20) != 0) {
      f |= 0x20;
    }
    oos.writeByte(f);
    oos.writeDouble(orix);
    oos.writeDouble(oriy);
    oos.writeDouble(oriz);
    byte opts = 0;
    MDocument doc = getDocument();
    // The document is written only when it is not already being serialized, which avoids writing
    // it again while the document itself is the object being written.
    if (doc != null && !doc.isBeingSerialized()) opts |= 1;
    // Bit 2 tells readObject whether a property container body follows, so an empty container
    // costs no bytes.
    if (propertyContainer.size() != 0) opts |= 2;
    oos.writeByte(opts);
    if ((opts & 1) != 0) oos.writeObject(doc);
    if ((opts & 2) != 0) propertyContainer.writeExternal(oos);
    oos.writeObject(valenceCheckOptions);
    oos.writeBoolean(useOnlyFirstAtomInStereoCalculation);
  }

  /**
   * Reads the layout written by writeObject; any older stream version up to 4 is accepted, and
   * each field added in a later version falls back to its default when the stream predates it.
   */
  private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    int version = ois.readByte(); //reading version number
    if (version > 4) throw new IOException("Cannot deserialize molecule graph with future version (" + version + ")");
    atomCount = ois.readInt();
    theAtoms = new MolAtom[atomCount];
    // Recomputed from the atoms as they are read rather than stored, so it always matches the
    // restored atoms.
    hasBicycloStereo = false;
    for (int i = 0; i < atomCount; i++) {
      theAtoms[i] = (MolAtom) ois.readObject();
      hasBicycloStereo |= theAtoms[i].getBicycloStereo() != null;
    }
    bondCount = ois.readInt();
    theBonds = new MolBond[bondCount];
    for (int i = 0; i < bondCount; i++) theBonds[i] = (MolBond) ois.readObject();
    parentGraph = (MoleculeGraph) ois.readObject();
    superGraph = (MoleculeGraph) ois.readObject();
    // isMolecule shouldn't be read here; it is derived from the object's class
    int f = ois.readByte();
    // Keeps only the dimension bits and bit 4 from the stored byte; bit 0x20 is trusted only from
    // version 2 on.
    flags = f & 3 | f & 4;
    if (version > 1){
      flags |= f & 0x20;
    }
    orix = ois.readDouble();
    oriy = ois.readDouble();
    oriz = ois.readDouble();
    // The property container is transient, so it is rebuilt here and pointed back at this graph
    // before any stored properties are read into it.
    propertyContainer = new MPropertyContainer();
    propertyContainer.molecule = this;
    if (version > 0) {
      byte opts = ois.readByte();
      if ((opts & 1) != 0) theDocument = (MDocument) ois.readObject();
      if ((opts & 2) != 0) propertyContainer.readExternal(ois);
    }
    if (version > 2) {
      this.valenceCheckOptions = (ValenceCheckOptions) ois.readObject();
    } else {
      this.valenceCheckOptions = ValenceCheckOptions.DEFAULT;
    }
    if (version > 3) {
      useOnlyFirstAtomInStereoCalculation = ois.readBoolean();
    } else {
      useOnlyFirstAtomInStereoCalculation = true;
    }
  }

  ////////////////////  MOLECULE QUERY MODULES       //////////////////////////

  protected MoleculeGraphGearch createGearch() {
    return new MoleculeGraphGearch(this);
  }

  /**
   * Returns the maximal R-group attachment point order of the atoms.
   */
  public int getMaxRgroupAttachmentPointOrder() {
    int order = 0;
    for (int i = 0; i < getAtomCount(); i++) {
      MolAtom a = getAtom(i);
      if (a.getRgroupAttachmentPointOrder() > order) {
        order = a.getRgroupAttachmentPointOrder();
      }
    }
    return order;
  }

  @Deprecated
  private final class MySmolecule implements Smolecule {

    @Override
    public String getName() {
      return MoleculeGraph.this.getName();
    }

    @Override
    public int getAtomCount() {
      return MoleculeGraph.this.getAtomCount();
    }

    @Override
    public int getBondCount() {
      return MoleculeGraph.this.getBondCount();
    }

    @Override
    public MPropertyContainer properties() {
      return MoleculeGraph.this.properties();
    }

    @Override
    public int getArrayFlags() {
      // All array flag bits are reported as set.
      return 4095;
    }

    @Override
    public int getAtomType(int k) {
      return MoleculeGraph.this.getAtom(k).getAtno();
    }

    @Override
    public int getCharge(int k) {
      return MoleculeGraph.this.getAtom(k).getCharge();
    }

    @Override
    public AtomProperty.Radical getRadicalValue(int k) {
      return MoleculeGraph.this.getAtom(k).getRadicalValue();
    }

    @Override
    public int getMassno(int k) {
      return MoleculeGraph.this.getAtom(k).getMassno();
    }

    @Override
    public int getHybridizationState(int k) {
      return MoleculeGraph.this.getAtom(k).getHybridizationState();
    }

    @Override
    public int getImplicitHcount(int k) {
      return MoleculeGraph.this.getAtom(k).getImplicitHcount();
    }

    @Override
    public int getExplicitHcount(int k) {
      return MoleculeGraph.this.getAtom(k).getExplicitHcount();
    }

    @Override
    public int getValence(int k) {
      return MoleculeGraph.this.getAtom(k).getValence();
    }

    @Override
    public int getAtomMap(int k) {
      return MoleculeGraph.this.getAtom(k).getAtomMap();
    }

    @Override
    public int getRgroupId(int k) {
      return MoleculeGraph.this.getAtom(k).getRgroup();
    }

    @Override
    public final int getParity(int atom) {
      return MoleculeGraph.this.getParity(atom);
    }

    @Override
    public final int getChirality(int atom) {
      return MoleculeGraph.this.getChirality(atom);
    }

    @Override
    public final int getAtomStereo(int atom) {
      // parity and chirality flags are combined into one value
      int parity = MoleculeGraph.this.getParity(atom);
      int chirality = MoleculeGraph.this.getChirality(atom);
      // The parity and chirality values are assumed to use separate bits, so OR-ing them keeps
      // both.
      return parity | chirality;
    }

    @Override
    public int getNeighborCount(int k) {
      return MoleculeGraph.this.getCtab()[k].length;
    }

    @Override
    public int getNeighbor(int k, int i) {
      return MoleculeGraph.this.getCtab()[k][i];
    }

    @Override
    public boolean areNeighbors(int k, int l) {
      return MoleculeGraph.this.getAtom(k).isBoundTo(
              MoleculeGraph.this.getAtom(l));
    }

    @Override
    public int getAtom1(int i) {
      return MoleculeGraph.this.indexOf(MoleculeGraph.this.getBond(i).getAtom1());
    }

    @Override
    public int getAtom2(int i) {
      return MoleculeGraph.this.indexOf(MoleculeGraph.this.getBond(i).getAtom2());
    }

    @Override
    public Gearch gearch() {
      if (MoleculeGraph.this.gearch == null) MoleculeGraph.this.regenGearch();
      return MoleculeGraph.this.gearch;
    }

    @Override
    public int getBondIndex(int k, int l) {
      return MoleculeGraph.this.getBondTable().getBondIndex(k, l);
    }

    @Override
    public int getBondType(int i) {
      return MoleculeGraph.this.getBond(i).getType();
    }

    @Override
    public int getBondType(int k, int l) {
      int i = getBondIndex(k, l);
      // A negative index from the bond table means the two atoms are not bonded.
      if (i >= 0)
        return MoleculeGraph.this.getBond(i).getType();
      else
        throw new IllegalArgumentException("no " + k + "-" + l + " bond exists");
    }

    @Override
    public int getBondFlags(int i) {
      return MoleculeGraph.this.getBond(i).getFlags();
    }
  }

  public int mergeFrags(int id1, int id2, int fragmentationType) {
    // Requires gearch to be set already; there is no regeneration here.
    return gearch.mergeFrags(id1, id2, fragmentationType);
  }

  protected void setFlags(int f, int mask) {
    // Only the bits in mask are replaced by those from f; all other flag bits are kept.
    flags = flags & ~mask | f & mask;
  }

  /**
   * Does nothing.
   * @param atom an atom of this graph
   * @deprecated will be removed in a future version.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  void update(MolAtom atom) {
  }


    /**
     * Does nothing.
     * @param bond the bond instance which is changed
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    void update(MolBond bond) {
    }

    public void setValenceCheckEnabled(boolean b) {
        // Bit 0x20 of the flags is the valence-check-enabled bit; all the valence-check accessors
        // read and write this bit.
        boolean wasItEnabled = (flags & 0x20) == 32;
        // Atoms are marked for recheck only on an off-to-on switch, because changes made while
        // checking was off may have left their implicit hydrogen counts stale. Enabling an already
        // enabled check does not mark them again.
        if (b && b != wasItEnabled) {
            resetValenceCheckNeededFlagInAtoms();
        }
        setFlags(b ? 32 : 0, 32);
    }

    private void resetValenceCheckNeededFlagInAtoms() {
        for (int i = 0; i < getAtomCount(); i++) {
            getAtom(i).setIsValenceCheckNeeded(true);
        }
    }

    public boolean isValenceCheckEnabled() {
        return (getFlags() & 0x20) != 0;
    }

    /**
     * Represents the states of the valence checking.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public enum ValenceCheckState {
        /**
         * Disables valence check
         */
        @Deprecated OFF {
            @Override
            protected void checkValence(MoleculeGraph m) {
            }

            @Override
            protected void checkValence(MolAtom ma) {
            }
        },
        /**
         * Allows that aromatic electrons can automatically lead to ambiguous,
         * but chemically correct valence.
         */
        @Deprecated AMBIGUOUS_AROMATIC_ATOMS_IGNORED {
            @Override
            protected void checkValence(MoleculeGraph m) {
                checkValenceForMolecule(m);
            }

            @Override
            protected void checkValence(MolAtom ma) {
                checkValenceForAtom(ma);
            }
        },
        /**
         * Full valence check: aromatic molecules and atoms with aromatic bonds
         * are checked with {@link ValenceCheck}.
         */
        @Deprecated FULL {
            @Override
            protected void checkValence(MoleculeGraph m) {
                // Aromatic molecules go through ValenceCheck. Anything else is handled exactly as
                // in AMBIGUOUS_AROMATIC_ATOMS_IGNORED.
                if (m.isAromatic()) {
                    ValenceCheck vc = new ValenceCheck();
                    vc.checkValence(m);
                } else {
                    AMBIGUOUS_AROMATIC_ATOMS_IGNORED.checkValence(m);
                }
            }

            @Override
            protected void checkValence(MolAtom ma) {
                if (ma.hasAromaticBond()) {
                    ValenceCheck vc = new ValenceCheck();
                    vc.checkValence(ma);
                } else {
                    AMBIGUOUS_AROMATIC_ATOMS_IGNORED.checkValence(ma);
                }
            }
        };

        /**
         * Do the valence checking on a molecule graph level
         * @param m a molecule graph
         */
        protected abstract void checkValence(MoleculeGraph m);

        /**
         * Do the valence checking on atom level
         * @param a an atom
         */
        protected abstract void checkValence(MolAtom a);

        /**
         * @param atom atom to be checked
         * @deprecated
         * Calls the ValenceCalculator and sets the implicit hydrogen count based on that.
         */
        private static void checkValenceForAtom(MolAtom atom) {
            final MoleculeGraph molecule = atom.getParent();
            if (molecule == null) {
                throw new UnsupportedOperationException("ValenceCheck is supported for atoms in molecules only");
            }
            // An atom with an "h" or "H" query property gets no implicit hydrogens. The calculator
            // is not run for it at all.
            if (atom.getQPropAsInt("h") > -1 ||
                atom.getQPropAsInt("H") > -1) {
                atom.setImplicitHcount(0);
            } else {
                final ValenceCalculator vc = new ValenceCalculator();
                final ValenceCheckState checkState = molecule.getValenceCheckState();
                // When the owning molecule has checking off, the atom is left unchanged.
                if (checkState != OFF) {
                    try {
                        if (logger.isLoggable(System.Logger.Level.DEBUG)) {
                            logger.log(System.Logger.Level.DEBUG, "Calculating valence for: " + atom);
                        }
                        final Valence v = vc.calculateFreeValenceElectronCount(molecule, atom);
                        if (logger.isLoggable(System.Logger.Level.DEBUG)) {
                            logger.log(System.Logger.Level.DEBUG, "Calculated valence for " + atom + " is: " + v);
                        }
                        atom.setImplicitHBasedOnValence(v);
                    } catch (ValenceException ve) {
                        // The checked ValenceException is rethrown unchecked, so callers of
                        // checkValence see a RuntimeException.
                        throw new RuntimeException(ve);
                    }
                }
            }
        }

        /**
         * @param m molecule graph to be checked
         * @deprecated
         * Sets the implicit hydrogen count for every atom in the molecule based on the valence calculations
         */
        private static void checkValenceForMolecule(MoleculeGraph m) {
            if (m.getValenceCheckState() != OFF) {
                final ValenceCalculator vc = new ValenceCalculator();
                boolean local = true;
                if (local) {
                    // A SelectionMolecule is computed as a whole and then applied per atom, with
                    // the same query-H rule as for single atoms. Other graphs are checked atom by
                    // atom over the graph union.
                    if (m instanceof beldetia.struc.SelectionMolecule) {
                        try {
                            final ValenceCollection<MolAtom> vcoll = vc.calculateFreeValenceElectronCount(m);
                            for (final MolAtom atom : vcoll.getContainedAtoms()) {
                                if (atom.getQPropAsInt("h") > -1 ||
                                    atom.getQPropAsInt("H") > -1) {
                                    atom.setImplicitHcount(0);
                                } else {
                                    atom.setImplicitHBasedOnValence(vcoll.getValence(atom));
                                }
                            }
                        } catch (ValenceException ve) {
                            throw new RuntimeException(ve);
                        }
                    } else {

                        // The graph union is walked, so atoms of the whole enclosing structure are
                        // checked, not only this graph's own atoms.
                        final MoleculeGraph gu = m.getGraphUnion();
                        for (int i = 0; i < gu.getAtomCount(); i++) {
                            checkValenceForAtom(gu.getAtom(i));
                        }
                    }
                } else {
                    try {
                        final ValenceCollection<MolAtom> vcoll = vc.calculateFreeValenceElectronCount(m);
                        for (final MolAtom a : vcoll.getContainedAtoms()) {
                            a.setImplicitHBasedOnValence(vcoll.getValence(a));
                        }
                    } catch (ValenceException ve) {
                        throw new RuntimeException(ve);
                    }
                }
            }
        }

    }

    /**
     * Sets the state of the valence checker used in the molecule.
     * @param state of the valence checker. One of the items of
     * the {@link beldetia.struc.MoleculeGraph.ValenceCheckState} enumeration.
     * @deprecated Use the {@link #setValenceCheckEnabled(boolean)} method instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setValenceCheckState(ValenceCheckState state) {
        // Switching on a null state throws NullPointerException. Any state other than OFF and
        // AMBIGUOUS_AROMATIC_ATOMS_IGNORED falls through to FULL.
        switch (state) {
            case OFF:
                setFlags(0, 32);
                setValenceCheckEnabled(false);
                break;
            case AMBIGUOUS_AROMATIC_ATOMS_IGNORED:
                setFlags(32, 32);
                setFlags(0, 64);
                setValenceCheckOptions(ValenceCheckOptions.DEFAULT);
                break;
            case FULL:
            default:
                setFlags(32, 32);
                setFlags(64, 64);
                setValenceCheckOptions(ValenceCheckOptions.GLOBAL);
                break;
        }
    }

    /**
     * Returns the current state of the valence check.
     * @return current state of the valence check. One of the items of
     * the {@link beldetia.struc.MoleculeGraph.ValenceCheckState} enumeration.
     * @deprecated Use the {@link #isValenceCheckEnabled()} method instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public ValenceCheckState getValenceCheckState() {
        if (!isValenceCheckEnabled()) {
            return ValenceCheckState.OFF;
        } else {
            // The returned state comes from the options' local-aromatic setting, not from flag bit
            // 64. So the state read back matches the options set by setValenceCheckState.
            if (getValenceCheckOptions().isLocalAromatic()) {
                return ValenceCheckState.AMBIGUOUS_AROMATIC_ATOMS_IGNORED;
            } else {
                return ValenceCheckState.FULL;
            }
        }
    }

    /**
     * Sets the valence checking options.
     * Besides enabling the valence check, the options allows you to tune the
     * results.
     * @param options the valence checking options
     * @throws IllegalArgumentException when the options parameter is null
     * @see ValenceCheckOptions
     */
    public void setValenceCheckOptions(ValenceCheckOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("Valence check options can't be null");
        }
        // enabling the valencecheck
        setValenceCheckEnabled(true);
        if (!this.valenceCheckOptions.equals(options)) {
            resetValenceCheckNeededFlagInAtoms();
        }
        this.valenceCheckOptions = options;
    }

    /**
     * Returns the valence checking options.
     * @return the valence checking options
     * @see ValenceCheckOptions
     */
    public ValenceCheckOptions getValenceCheckOptions() {
        return valenceCheckOptions;
    }

    public boolean isLargeMolecule() {
        // The count uses the graph union. For example, a fragment of 10 atoms inside a 1500-atom
        // union counts as large.
        return getGraphUnion().getAtomCount() > 1000;
    }

    /**
     * Returns informations about the attach orders which can be attached to the given atom.
     * @param atom for which the information is looked for
     * @return number of free attachment points
     */
    @Override
    public int getFreeAttachmentPoints(MolAtom atom) {
        int result = 0;
        SuperatomSgroup sasg = null;
        // A superatom that the atom is attached to takes precedence. Otherwise, for a Molecule
        // parent, the smallest enclosing superatom Sgroup is used. With neither, the result is 0.
        if (atom.getAttachParentSgroup() instanceof SuperatomSgroup) {
            sasg = (SuperatomSgroup) atom.getAttachParentSgroup();
        } else if (atom.getParent() instanceof Molecule) {
            sasg = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom((Molecule) atom.getParent(), atom);
        }

        if (sasg != null) {
            result = sasg.getFreeAttachmentPointOrders(atom).size();
        }
        return result;
    }

    /**
     * Returns informations about the attach orders which can be attached to the given atom.
     * @param molAtom for which the information is looked for
     * @return the number of the possible attach orders
     * @deprecated the return values 1/2 doesn't mean that single or double bond should be set by default.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected int getPossibleAttachmentPoints(MolAtom molAtom) {
        SuperatomSgroup sasg = null;
        if (molAtom.getAttachParentSgroup() instanceof SuperatomSgroup) {
            sasg = (SuperatomSgroup) molAtom.getAttachParentSgroup();
        } else if (molAtom.getParent() instanceof Molecule) {
            sasg = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom((Molecule) molAtom.getParent(), molAtom);
        }

        if (sasg != null) {
            return sasg.getAttachmentPointOrders(molAtom).size();
        } else {
            // Without an Sgroup, attach values 1 and 2 each give 1 order and 3 gives 2. Any other
            // value gives 0.
            switch (molAtom.getAttach()) {
                case 1:
                    return 1;
                case 2:
                    return 1;
                case 3:
                    return 2;
                default:
                    return 0;
            }
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public List<MolAtom> getAtomReferenceList() {
        return atoms();
    }

    @Override
    public int getLigandCount(MolAtom atom) {
        return atom.getBondCount();
    }

    @Override
    public MolAtom getLigand(MolAtom atom, int n) {
        return atom.getLigand(n);
    }

    @Override
    public BondType getLigandBondType(MolAtom atom, int i) {
        // a ligand with atomic number 130 is not counted as bonded
        if (atom.theBonds[i].getOtherAtom(atom).getAtno() == 130) {
            return BondType.NO_BOND;
        }
        // Unknown bond constants map to NO_BOND in createBondType.
        return createBondType(atom.theBonds[i].getType());
    }

    @Override
    public int getLigandAtno(MolAtom atom, int n) {
        return atom.getLigand(n).getAtno();
    }

    @Override
    public int getCharge(MolAtom atom) {
        return atom.getCharge();
    }

    @Override
    public int getAtomicNumber(MolAtom atom) {
        return atom.getAtno();
    }

    @Override
    public int getRadicalCount(MolAtom atom) {
        return atom.getRadicalCount();
    }

    @Override
    public int getValenceProperty(MolAtom atom) {
        return atom.getValenceProp();
    }

    @Override
    public int getImplicitHCount(MolAtom atom) {
        return atom.getNonQueryImplicitHcount();
    }

    @Override
    public boolean isAtomInRing(MolAtom atom) {
        // the ring size calculation needs a parent graph, so this graph is set temporarily
        boolean parentGraphWasNull = false;
        // sringsize needs a parent graph, so an unowned atom is attached to this graph
        // temporarily. An existing parent is never changed.
        if (atom.parentGraph == null) {
            atom.parentGraph = this;
            parentGraphWasNull = true;
        }
        // A smallest ring size of Integer.MAX_VALUE means the atom is in no ring.
        boolean result = atom.sringsize() < Integer.MAX_VALUE;
        if (parentGraphWasNull) {
            atom.parentGraph = null;
        }
        return result;
    }

    /**
     * Accepts atom lists (atomic number 128) containing only N, O, P and S.
     */
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public boolean isAcceptedSpecialLigand(MolAtom atom) {
        // Only atom lists (atomic number 128) qualify. An empty list passes, because no member is
        // rejected.
        if (atom.getAtno() == 128) {
            int[] listAtomNumbers = atom.getList();
            for (int i = 0; i < listAtomNumbers.length; i++) {
                int atno = listAtomNumbers[i];
                if (atno != 7 && atno != 8 && atno != 15 && atno != 16) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public MoleculeGraph getAbbreviationAsMolecule(MolAtom atom) {
        // The abbreviation is returned as a new molecule with its Sgroups expanded. Atoms that are
        // not Sgroup atoms give null.
        if (atom instanceof SgroupAtom) {
            Molecule result = ((SgroupAtom) atom).getSgroup().createMolecule();
            result.expandSgroups();
            return result;
        }
        return null;
    }

    /**
     * The bond constants 0 to 10 map one to one onto BondType values; anything else gives NO_BOND.
     */
    private static BondType createBondType(int bondConstantValue) {
        switch (bondConstantValue) {
            case 0:
                return BondType.ANY;
            case 1:
                return BondType.SINGLE;
            case 2:
                return BondType.DOUBLE;
            case 3:
                return BondType.TRIPLE;
            case 4:
                return BondType.AROMATIC;
            case 5:
                return BondType.SINGLE_OR_DOUBLE;
            case 6:
                return BondType.SINGLE_OR_AROMATIC;
            case 7:
                return BondType.DOUBLE_OR_AROMATIC;
            case 8:
                return BondType.CONJUGATED;
            case 9:
                return BondType.COORDINATE;
            case 10:
                return BondType.HYDROGEN;
            default:
                return BondType.NO_BOND;
        }
    }

    /**
     * Checks whether the two atoms of the given bond are already connected in this graph.
     */
    protected boolean isBondParallelWith(MolBond b) {
        // Both atoms must belong to this graph. If either index is -1, the bond counts as not
        // parallel.
        int ind1 = indexOf(b.getAtom1());
        int ind2 = indexOf(b.getAtom2());
        if (ind1 > -1 && ind2 > -1) {
            // Each connection table row holds the indices of the neighbours of that atom.
            for (int i : getCtab()[ind1]) {
                if (i == ind2) {
                    return true;
                }
            }
        }
        return false;
    }

    int checkReplacement(int ind, MolAtom newAtom) {
        // A null atom or an out-of-range index skips all checks and ends in the final
        // IllegalArgumentException.
        if (newAtom != null && ind >= 0 && ind < getAtomCount()) {
            MolAtom orig = getAtom(ind);
            if (orig.getAtno() == 137) {
                throw new IllegalArgumentException("Multicenter atom cannot be replaced.");
            }
            boolean hasRealBond = false;
            // For an Sgroup atom, any used attachment point counts as a bond. For example, 3
            // points with 2 free means one bond is already made, so the atom is rejected.
            if (newAtom instanceof SgroupAtom sgAtom) {
                SuperatomSgroup sasg = sgAtom.getSgroup();
                int freeAttachmentPointCount = sasg.getFreeAttachmentPointCount();
                int attachmentPointCount = sasg.getAttachmentPointCount();
                hasRealBond = freeAttachmentPointCount < attachmentPointCount;
            } else {
                hasRealBond = newAtom.getBondCount() > 0;
            }
            if (hasRealBond) {
                throw new IllegalArgumentException("Only atom with 0 bonds can be the replacement atom.");
            }
            return ind;
        }
        throw new IllegalArgumentException("Illegal replacement atom or atom index.");
    }

    public void replaceAtom(int i, MolAtom newAtom) {
        // Validation comes before replace(), which assumes a replaceable index and an unbonded
        // atom.
        int ind = checkReplacement(i, newAtom);
        replace(ind, newAtom);
    }

    void replace(int ind, MolAtom newAtom) {
        MoleculeGraph rParent = newAtom.getParent();
        // The new atom is removed from any other graph first, so it never belongs to two graphs.
        if (rParent != null && rParent != this) {
            rParent.removeAtom(newAtom);
        }
        MolAtom orig = getAtom(ind);
        if (orig != newAtom) {
            newAtom.setXYZ(orig.getX(), orig.getY(), orig.getZ());
            // If the new atom is already in this graph, removing it shifts the indices. The
            // original atom's index is therefore looked up again.
            if (indexOf(newAtom) > -1) {
                removeAtom(newAtom, 0);
                ind = indexOf(orig);
            }
            // The bond array is taken before the original atom is detached. Its bonds are then
            // moved to the new atom, which sits at the original index.
            MolBond[] bonds = orig.getBondArray();
            // The replaced atom is left without a parent and with index 0.
            orig.parentGraph = null;
            orig.index = 0;
            replaceNullWithAtom(ind, newAtom);
            connectOriginalBondsToNewAtom(newAtom, orig, bonds);
        }
    }

    protected void connectOriginalBondsToNewAtom(MolAtom newAtom, MolAtom orig, MolBond[] bonds) {
        for (MolBond bond : bonds) {
            // A bond whose first atom is not the original is taken to have the original as its
            // second atom.
            if (bond.getAtom1() == orig) {
                bond.setAtom1(newAtom);
            } else {
                bond.setAtom2(newAtom);
            }
            newAtom.add(bond);
        }
    }

    public IteratorFactory.AtomIterator getAtomIterator() {
        // The iterator factory is created lazily and shared by atom and bond iterators.
        if (factory == null) {
            factory = new IteratorFactory(this);
        }
        return factory.createAtomIterator();
    }

    public IteratorFactory.BondIterator getBondIterator() {
        if (factory == null) {
            factory = new IteratorFactory(this);
        }
        return factory.createBondIterator();
    }

    void replaceNullWithAtom(int i, MolAtom atom) {
        // The slot is overwritten and the atom's back references are set to match. The caller must
        // pass a valid index.
        theAtoms[i] = atom;
        atom.parentGraph = this;
        atom.index = i;
    }

    /**
     * Moves the document of the given molecule, with its electron containers, to this molecule.
     */
    void fixDocument(MoleculeGraph mol) {
        MDocument doc = mol.theDocument;
        if (doc != null) {
            MChemicalStruct struct;
            // The structure holding the molecule is the document's main one only when the molecule
            // is its main graph. Otherwise it is looked up in the document.
            if (mol.theDocument.getMainMoleculeGraph() == mol) {
                struct = mol.theDocument.getMChemicalStruct();
            } else {
                struct = MDocumentUtil.getMChemicalStruct(mol.theDocument, mol);
            }
            // A document is adopted only when this graph has none. The source molecule loses its
            // document in either case.
            if (theDocument == null) {
                int index = doc.indexOf(struct);
                MChemicalStruct newStruct = new MChemicalStruct(this);
                // Electron containers are re-mapped atom by atom onto a structure built for this
                // graph.
                for (MolAtom atom : mol.atoms()) {
                    if (struct.hasElectronContainer(atom)) {
                        List<MElectronContainer> containers = struct.getElectronContainersOf(atom);
                        for (MElectronContainer container : containers) {
                            newStruct.setElectronToAtomMapping(atom, container);
                        }
                    }
                }
                // An empty graph becomes the document's main graph. Otherwise the new structure
                // takes the old structure's place at the same index.
                if (isEmpty()) {
                    doc.setMainMoleculeGraph(this);
                } else {
                    doc.setObject(newStruct, index);
                }
                setDocument(doc);
            }
            mol.setDocument(null);
        }
    }

    protected void setSupergraph(MoleculeGraph molecule) {
        superGraph = molecule;
    }

    /**
     * Returns a List view of the atoms of this MoleculeGraph in the order of
     * the atom indices. The List is read-only. If the MoleculeGraph is
     * structurally modified while an iteration over the List is in progress,
     * the iterator throws a ConcurrentModificationException.
     *
     * @return the List view of the atoms of this MoleculeGraph
     * @see IteratorFactory#createAtomIterator()
     */
    @Override
    public final List<MolAtom> atoms() {
        // A new view is returned on each call. It reads the live graph, not a copy.
        return new MolAtomList();
    }

    public final List<MolBond> bonds() {
        return new MolBondList();
    }

    private final class MolAtomList extends AbstractList<MolAtom> implements RandomAccess {

        @Override
        public int size() {
            //no synchronization
            return getGraphUnion().getAtomCount();
        }

        @Override
        public MolAtom get(int index) {
            //no synchronization
            return getAtom(index);
        }

        @Override
        public Iterator<MolAtom> iterator() {
            //no synchronization
            return new MolAtomListIterator();
        }
    }

    private final class MolBondList extends AbstractList<MolBond> implements RandomAccess {

        public int size() {
            //no synchronization
            return getGraphUnion().getBondCount();
        }


        public MolBond get(int index) {
            //no synchronization
            return getBond(index);
        }


        public Iterator<MolBond> iterator() {
            //no synchronization
            return new MolBondListIterator();
        }
    }

    /**
     * The iterator throws a ConcurrentModificationException from next() if
     * this MoleculeGraph's grTopologyCC field has changed since the iterator
     * was created.
     */
    private final class MolAtomListIterator implements Iterator<MolAtom> {

        /**
         * The graph union, its count and the change counter are captured when the iterator is
         * created. A topology change after that makes next() throw
         * ConcurrentModificationException.
         */
        private final MoleculeGraph graphUnion = getGraphUnion();
        private final int count = graphUnion.getAtomCount();
        private final long origTopologyCC = grTopologyCC;

        private int index = 0;

        @Override
        public boolean hasNext() {
            //no synchronization
            return index < count;
        }

        @Override
        public MolAtom next() {
            //no synchronization
            if (grTopologyCC != origTopologyCC) {
                throw new ConcurrentModificationException("The molecule has changed during iteration.");
            }
            return graphUnion.getAtom(index++);
        }

    }

    private final class MolBondListIterator implements Iterator<MolBond> {

        private final MoleculeGraph graphUnion = getGraphUnion();
        private final int count = graphUnion.getBondCount();
        private final long origTopologyCC = grTopologyCC;

        private int index = 0;

        @Override
        public boolean hasNext() {
            //no synchronization
            return index < count;
        }

        @Override
        public MolBond next() {
            //no synchronization
            if (grTopologyCC != origTopologyCC) {
                throw new ConcurrentModificationException("The molecule has changed during iteration.");
            }
            return graphUnion.getBond(index++);
        }

    }

    void trackFragments(MoleculeGraph... fragments) {
        // A tracker is created only once per graph. Later calls do not restart tracking.
        if (fragmentTracker == null) {
            fragmentTracker = new FragmentTracker(propertyContainer, fragments);
        }
    }

    boolean isCompletelyReassembled() {
        return fragmentTracker != null && fragmentTracker.isCompletelyReassembled();
    }

    void updateTracker(MoleculeGraph moleculeGraph) {
        // Graphs without a tracker are ignored. A graph with no tracker of its own gets a copy
        // that shares the source tracker's origin.
        if (moleculeGraph.fragmentTracker == null) {
            return;
        } else if (fragmentTracker == null) {
            fragmentTracker = new FragmentTracker(moleculeGraph.fragmentTracker);
        }
        fragmentTracker.update(moleculeGraph);
        // The tracker is kept when a graph updates itself. Otherwise it is taken from the merged
        // fragment, so the fragment cannot be counted twice.
        if (this == moleculeGraph) {
            return;
        }
        moleculeGraph.fragmentTracker = null;
    }

    public void fixProperties() {
        if (fragmentTracker == null) {
            return;
        }
        fragmentTracker.fixProperties();
    }

    void removeTracking() {
        fragmentTracker = null;
    }

    /**
     * Tracks fragments split from one origin, which is identified by a random UUID. A graph counts
     * as completely reassembled once as many tracked fragments have been merged back as were split
     * off.
     */
    private class FragmentTracker {

        private final UUID originId;
        private final int originalFragmentCount;
        private final MPropertyContainer propertyContainer;
        private int currentFragmentCount;

        FragmentTracker(MPropertyContainer propertyContainer, MoleculeGraph... fragments) {
            this.originId = UUID.randomUUID();
            this.propertyContainer = propertyContainer;
            originalFragmentCount = fragments.length;
            trackFragments(fragments);
        }

        /**
         * A copy shares the origin, the property container and the original count. Its current
         * count starts at 0.
         */
        private FragmentTracker(FragmentTracker tracker) {
            this.originId = tracker.originId;
            this.propertyContainer = tracker.propertyContainer;
            this.originalFragmentCount = tracker.originalFragmentCount;
        }

        private void trackFragments(MoleculeGraph[] fragments) {
            for (MoleculeGraph f : fragments) {
                // Each fragment gets its own copy, so all fragments share this tracker's origin
                // id.
                f.fragmentTracker = new FragmentTracker(this);
            }
        }

        void update(MoleculeGraph moleculeGraph) {
            // Only graphs from the same origin raise the count. The graph passed in must have a
            // tracker, otherwise isTracked throws NullPointerException.
            if (!isTracked(moleculeGraph)) {
                return;
            }
            currentFragmentCount++;
        }

        boolean isTracked(MoleculeGraph moleculeGraph) {
            return originId.equals(moleculeGraph.fragmentTracker.originId);
        }

        boolean isCompletelyReassembled() {
            return originalFragmentCount == currentFragmentCount;
        }

        void fixProperties() {
            // The properties stored when tracking started are copied into this graph's properties.
            // Existing keys are overwritten.
            int propertyCount = propertyContainer.size();
            for (int i = 0; i < propertyCount; i++) {
                String key = propertyContainer.getKey(i);
                Object value = propertyContainer.getObject(key);

                properties().setObject(key, value);
            }
        }
    }

}
