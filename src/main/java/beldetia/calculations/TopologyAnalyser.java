/*
 * Computes topological descriptors of a molecular graph: distance-based indices such as Wiener,
 * Balaban, Harary and Szeged, connectivity indices from the atom adjacency lists, and rotatable,
 * barred and hindered biaryl bond flags. It also forwards deprecated ring and stereo queries to a
 * Ring and a Stereochemistry instance. setMolecule must be called first: it binds the graph,
 * allocates per-atom and per-bond flag arrays and clears the cached distance matrix. Results are
 * computed lazily: each query tests a bit in the initialized word, or whether dtab is null, runs
 * the needed find or distanceMatrix step once, and then reads flags or distances from the shared
 * arrays. Explicit hydrogens are flagged and their distance rows zeroed, so they add nothing to
 * distance sums and never appear at distance one.
 */
package beldetia.calculations;

import beldetia.calculations.stereo.Stereochemistry;
import beldetia.core.calculations.ElementalAnalysisCalc;
import beldetia.core.util.BondTable;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import com.beldetia.search.util.ShortestPath;

@PublicApi
public class TopologyAnalyser implements Licensable {
    /**
     * Passed to LicenseHandler by both license calls and forwarded to the ring analysis; empty
     * until setLicenseEnvironment is called.
     */
    private String licenseEnvironment = "";

    /**
     * Ring analysis bound to the same graph in setMolecule. It supplies the aromaticity and
     * ring-membership tests used by findBondTypes, findHinderedBiarylBridgeBonds and
     * findRotatableBonds, as well as the results of the deprecated ring wrappers.
     */
    Ring ring = new Ring();
    /**
     * Stereo analysis rebound in setMolecule; only the deprecated stereo wrappers read it.
     */
    Stereochemistry stereo = new Stereochemistry();

    /**
     * Bit layout: the low three bits of each bonds entry hold the bond type, and each higher mask
     * is a single flag bit. The same masks double as done bits in initialized, so a find step runs
     * only while its bit there is clear. ATOMTABLEMASK and GRAPHINVARIANTMASK appear only in
     * initialized.
     */
    private static final int BONDTYPEMASK = 0x07;
    private static final int HYDROGENMASK = 0x20;
    private static final int ROTATABLEMASK = 0x40;
    private static final int TERMINALMASK = 0x80;
    private static final int BARREDMASK = 0x100;
    private static final int BIARYLMASK = 0x200;
    private static final int GRAPHINVARIANTMASK = 0x400;
    private static final int ATOMTABLEMASK = 0x800;

    /**
     * Graph bound by setMolecule. Every query reads it or the arrays sized from it, so calling a
     * query before setMolecule throws NullPointerException.
     */
    private MoleculeGraph mol;
    /**
     * Set of completed lazy steps, keyed by the masks above. setMolecule resets it to zero, so
     * each cached result is rebuilt for the new graph.
     */
    private int initialized = 0;
    /**
     * Per-bond and per-atom flag words, indexed like the graph's bonds and atoms. setMolecule
     * supplies them as fresh zeroed arrays, and the OR-based find steps depend on that starting
     * state.
     */
    private int[] bonds, atoms;
    /**
     * getBondIndex(i, j) gives the bond between atoms i and j, or -1 when there is none. The find
     * steps scan atom pairs through it.
     */
    private BondTable btab;
    /**
     * Adjacency lists: ctab[i] holds the neighbour indices of atom i, so ctab[i].length is its
     * degree. atomTable fills it on demand.
     */
    private int[][] ctab;
    /**
     * Shortest-path distances. Null means not yet computed, and each distance query tests for that
     * before calling distanceMatrix.
     */
    private int[][] dtab;
    /**
     * Number of atoms with atomic number 1, set by findHydrogens; balabanIndex subtracts it from
     * the bond count.
     */
    private int explicitHydrogenCount;
    /**
     * Cache for graphInvariant, valid while GRAPHINVARIANTMASK is set in initialized.
     */
    private int[] graphInvariant;
    /**
     * Set by distanceMatrix and false once any atom pair has no path. In that case the sum-based
     * indices return infinity or Integer.MAX_VALUE instead of summing.
     */
    private boolean connected = false;


    /**
     * Returns the molecule which was set using the setMolecule() method
     * @return a MoleculeGraph object which was set previously
     * @see #setMolecule(beldetia.struc.MoleculeGraph)
     */
    public MoleculeGraph getMolecule() {
        return mol;
    }

    /**
     * Sets the molecule property.
     * It must be called after the instantiation of the class.
     * @param mol the MoleculeGraph the calculations will be based on
     */
    public void setMolecule(MoleculeGraph mol) {
        // If the license check throws, the exception propagates before any state changes, so the
        // previously bound molecule stays in place.
        checkLicense();
        // Delegates with a fixed mode of 2, which reaches only ring.setMolecule.
        setMolecule(mol, 2);
    }

    /**
     * Sets the molecule property.
     * It must be called after the instantiation of the class.
     * @param mol the MoleculeGraph the calculations will be based on
     * @param mode the aromaticity detection mode
     */
    public void setMolecule(MoleculeGraph mol, int mode) {
        // Rebinding resets every cache: initialized and dtab are cleared and the flag arrays are
        // reallocated, so each lazy step runs again for this molecule.
        this.mol = mol;
        initialized = 0;
        // The arrays are sized from the graph at this moment. If atoms or bonds are added to the
        // graph later, setMolecule must be called again before they are indexed.
        atoms = new int[mol.getAtomCount()];
        bonds = new int[mol.getBondCount()];
        btab = mol.getBondTable();
        dtab = null;
        // Ring and stereo are rebound to the same graph, so the wrappers and the aromaticity tests
        // used by the bond finders describe this molecule.
        ring.setMolecule(mol, mode);
        stereo.setMolecule(mol);
    }


    // ring methods
    /**
     * @see Ring#aliphaticAtomCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aliphaticAtomCount() {
        // Each deprecated wrapper in this group returns the Ring result unchanged. It depends on
        // setMolecule having bound the ring first.
        return ring.aliphaticAtomCount();
    }

    /**
     * @see Ring#aliphaticBondCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aliphaticBondCount() {
        return ring.aliphaticBondCount();
    }

    /**
     * @see Ring#aliphaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aliphaticRingCount() {
        return ring.aliphaticRingCount();
    }

    /**
     * @see Ring#aliphaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aliphaticRingCount(int size) {
        return ring.aliphaticRingCount(size);
    }

    /**
     * @see Ring#aliphaticRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] aliphaticRings() {
        return ring.aliphaticRings();
    }

    /**
     * @see Ring#aliphaticRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] aliphaticRings(int size) {
        return ring.aliphaticRings(size);
    }

    /**
     * @see Ring#aromaticAtomCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aromaticAtomCount() {
        return ring.aromaticAtomCount();
    }

    /**
     * @see Ring#aromaticBondCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aromaticBondCount() {
        return ring.aromaticBondCount();
    }

    /**
     * @see Ring#aromaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aromaticRingCount() {
        return ring.aromaticRingCount();
    }

    /**
     * @see Ring#aromaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int aromaticRingCount(int size) {
        return ring.aromaticRingCount(size);
    }

    /**
     * @see Ring#aromaticRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] aromaticRings() {
        return ring.aromaticRings();
    }

    /**
     * @see Ring#aromaticRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] aromaticRings(int size) {
        return ring.aromaticRings(size);
    }

    /**
     * @see Ring#carboaliphaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int carboaliphaticRingCount() {
        return ring.carboaliphaticRingCount();
    }

    /**
     * @see Ring#carboaromaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int carboaromaticRingCount() {
        return ring.carboaromaticRingCount();
    }

    /**
     * @see Ring#carboRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int carboRingCount() {
        return ring.carboRingCount();
    }

    /**
     * @see Ring#carboRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int carboRingCount(int size) {
        return ring.carboRingCount(size);
    }

    /**
     * @see Ring#carboRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] carboRings() {
        return ring.carboRings();
    }

    /**
     * @see Ring#carboRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] carboRings(int size) {
        return ring.carboRings(size);
    }

    /**
     * @see Ring#chainAtomCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int chainAtomCount() {
        return ring.chainAtomCount();
    }

    /**
     * @see Ring#chainBondCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int chainBondCount() {
        return ring.chainBondCount();
    }

    /**
     * @see Ring#fusedAliphaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int fusedAliphaticRingCount() {
        return ring.fusedAliphaticRingCount();
    }

    /**
     * @see Ring#fusedAliphaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int fusedAliphaticRingCount(int size) {
        return ring.fusedAliphaticRingCount(size);
    }

    /**
     * @see Ring#fusedAliphaticRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] fusedAliphaticRings() {
        return ring.fusedAliphaticRings();
    }

    /**
     * @see Ring#fusedAliphaticRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] fusedAliphaticRings(int size) {
        return ring.fusedAliphaticRings(size);
    }

    /**
     * @see Ring#fusedAromaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int fusedAromaticRingCount() {
        return ring.fusedAromaticRingCount();
    }

    /**
     * @see Ring#fusedAromaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int fusedAromaticRingCount(int size) {
        return ring.fusedAromaticRingCount(size);
    }

    /**
     * @see Ring#fusedAromaticRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] fusedAromaticRings() {
        return ring.fusedAromaticRings();
    }

    /**
     * @see Ring#fusedAromaticRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] fusedAromaticRings(int size) {
        return ring.fusedAromaticRings(size);
    }

    /**
     * @see Ring#fusedRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int fusedRingCount() {
        return ring.fusedRingCount();
    }

    /**
     * @see Ring#heteroaliphaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int heteroaliphaticRingCount() {
        return ring.heteroaliphaticRingCount();
    }

    /**
     * @see Ring#heteroaliphaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int heteroaliphaticRingCount(int size) {
        return ring.heteroaliphaticRingCount(size);
    }

    /**
     * @see Ring#heteroaliphaticRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] heteroaliphaticRings() {
        return ring.heteroaliphaticRings();
    }

    /**
     * @see Ring#heteroaliphaticRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] heteroaliphaticRings(int size) {
        return ring.heteroaliphaticRings(size);
    }

    /**
     * @see Ring#heteroaromaticRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int heteroaromaticRingCount() {
        return ring.heteroaromaticRingCount();
    }

    /**
     * @see Ring#heteroaromaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int heteroaromaticRingCount(int size) {
        return ring.heteroaromaticRingCount(size);
    }

    /**
     * @see Ring#heteroaromaticRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] heteroaromaticRings() {
        return ring.heteroaromaticRings();
    }

    /**
     * @see Ring#heteroaromaticRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] heteroaromaticRings(int size) {
        return ring.heteroaromaticRings(size);
    }

    /**
     * @see Ring#heteroRingCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int heteroRingCount() {
        return ring.heteroRingCount();
    }

    /**
     * @see Ring#heteroRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int heteroRingCount(int size) {
        return ring.heteroRingCount(size);
    }

    /**
     * @see Ring#heteroRings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] heteroRings() {
        return ring.heteroRings();
    }

    /**
     * @see Ring#heteroRings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] heteroRings(int size) {
        return ring.heteroRings(size);
    }

    /**
     * @see Ring#isAliphaticAtom(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isAliphaticAtom(int a) {
        return ring.isAliphaticAtom(a);
    }

    /**
     * @see Ring#isAromaticAtom(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isAromaticAtom(int a) {
        return ring.isAromaticAtom(a);
    }

    /**
     * @see Ring#isChainAtom(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isChainAtom(int a) {
        return ring.isChainAtom(a);
    }

    /**
     * @see Ring#isChainBond(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isChainBond(int b) {
        return ring.isChainBond(b);
    }

    /**
     * @see Ring#isRingAtom(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isRingAtom(int a) {
        return ring.isRingAtom(a);
    }

    /**
     * @see Ring#isRingBond(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isRingBond(int b) {
        return ring.isRingBond(b);
    }

    /**
     * @see Ring#largestRing()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] largestRing() {
        return ring.largestRing();
    }

    /**
     * @see Ring#largestRingSize()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int largestRingSize() {
        return ring.largestRingSize();
    }

    /**
     * @see Ring#largestRingSizeOfAtom(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int largestRingSizeOfAtom(int a) {
        return ring.largestRingSizeOfAtom(a);
    }

    /**
     * @see Ring#largestRingSystem()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] largestRingSystem() {
        return ring.largestRingSystem();
    }

    /**
     * @see Ring#largestRingSystemSize()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int largestRingSystemSize() {
        return ring.largestRingSystemSize();
    }

    /**
     * @see Ring#ringAtomCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int ringAtomCount() {
        return ring.ringAtomCount();
    }

    /**
     * @see Ring#ringBondCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int ringBondCount() {
        return ring.ringBondCount();
    }

    /**
     * @see Ring#ringCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int ringCount() {
        return ring.ringCount();
    }

    /**
     * @see Ring#ringCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int ringCount(int size) {
        return ring.ringCount(size);
    }

    /**
     * @see Ring#ringCountOfAtom(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int ringCountOfAtom(int a) {
        return ring.ringCountOfAtom(a);
    }

    /**
     * @see Ring#rings()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] rings() {
        return ring.rings();
    }

    /**
     * @see Ring#rings(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] rings(int size) {
        return ring.rings(size);
    }

    /**
     * @see Ring#ringSystemCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int ringSystemCount() {
        return ring.ringSystemCount();
    }

    /**
     * @see Ring#ringSystemCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int ringSystemCount(int size) {
        return ring.ringSystemCount(size);
    }

    /**
     * @see Ring#ringSystems()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] ringSystems() {
        return ring.ringSystems();
    }

    /**
     * @see Ring#ringSystems(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[][] ringSystems(int size) {
        return ring.ringSystems(size);
    }

    /**
     * @see Ring#smallestRing()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] smallestRing() {
        return ring.smallestRing();
    }

    /**
     * @see Ring#smallestRingSize()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int smallestRingSize() {
        return ring.smallestRingSize();
    }

    /**
     * @see Ring#smallestRingSizeOfAtom(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int smallestRingSizeOfAtom(int a) {
        return ring.smallestRingSizeOfAtom(a);
    }

    /**
     * @see Ring#smallestRingSystem()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] smallestRingSystem() {
        return ring.smallestRingSystem();
    }

    /**
     * @see Ring#smallestRingSystemSize()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int smallestRingSystemSize() {
        return ring.smallestRingSystemSize();
    }


	// stereo methods
    /**
     * @see Stereochemistry#asymmetricAtomCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int asymmetricAtomCount() {
        // Each deprecated wrapper in this group returns the Stereochemistry result unchanged, for
        // the graph bound in setMolecule.
        return stereo.asymmetricAtomCount();
    }

    /**
     * @see Stereochemistry#asymmetricAtoms()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] asymmetricAtoms() {
        return stereo.asymmetricAtoms();
    }

    /**
     * @see Stereochemistry#chiralCenterCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int chiralCenterCount() {
        return stereo.chiralCenterCount();
    }

    /**
     * @see Stereochemistry#chiralCenters()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] chiralCenters() {
        return stereo.chiralCenters();
    }

    /**
     * @see Stereochemistry#isChiral()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isChiral() {
        return stereo.isChiral();
    }

    /**
     * @see Stereochemistry#stereo(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String stereo(int a) {
        return stereo.stereo(a);
    }

    /**
     * @see Stereochemistry#stereo(int, int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String stereo(int a1, int a2) {
        return stereo.stereo(a1, a2);
    }

    /**
     * @see Stereochemistry#stereoDoubleBondCount()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int stereoDoubleBondCount() {
        return stereo.stereoDoubleBondCount();
    }


	// topology methods
    /**
     * @return the number of atoms
     */
    public int atomCount() {
        // Builds a new ElementalAnalysisCalc on every call and reports its atom count; the value
        // is not read from the atoms array sized in setMolecule.
        ElementalAnalysisCalc ea = new ElementalAnalysisCalc();
        ea.setMolecule(mol);
        return ea.atomCount();
    }

    /**
     * Fetches the adjacency lists once per molecule and sets ATOMTABLEMASK. plattIndex and
     * randicIndex call it for its side effect of filling ctab.
     */
    private int[][] atomTable() {
        if ((initialized & ATOMTABLEMASK) == 0) {
            ctab = mol.getCtab();
            initialized |= ATOMTABLEMASK;
        }
        return ctab;
    }

    /**
     * @return the value of Balaban's J index
     */
    public double balabanIndex() {
        if (dtab == null) distanceMatrix();
        // A disconnected molecule has unbounded distances, so positive infinity is returned rather
        // than a computed sum.
        if (!connected) return Double.POSITIVE_INFINITY;
        double b = 0;
        for (int i = 0; i < dtab.length; i++) {
            for (int j = i + 1; j < dtab[i].length; j++) {
                // Only pairs at distance 1 are bonds, and the zeroed hydrogen rows keep bonds to
                // explicit hydrogens out. Worked example: propane C1-C2-C3 has distance degrees 3,
                // 2 and 3, so each of its two bonds adds 1/sqrt(6), about 0.408, for a sum of
                // about 0.816.
                if (dtab[i][j] == 1) b += Math.pow(distanceDegree(i)*distanceDegree(j), -0.5);
            }
        }
        // Scales by the bond count without hydrogen bonds over cyclomaticNumber + 1, with the cast
        // avoiding integer division. For propane, 2 bonds and cyclomatic number 0 give a factor of
        // 2, so J is about 1.633.
        b *= (bonds.length - explicitHydrogenCount)/(double)(cyclomaticNumber() + 1);
        return b;
    }

    /**
     * @return the number of bonds, including bonds to implicit hydrogens
     */
    public int bondCount() {
        // Each implicit hydrogen adds one bond to the explicit bond count. A lone carbon with four
        // implicit hydrogens gives 0 + 4 = 4.
        return bonds.length + mol.getImplicitHcount();
    }

    /**
     * @param b index of the bond
     * @return the type of the bond (@see beldetia.struc.MolBond)
     */
    public int bondType(int b) {
        // Bond types are filled for all bonds at once on first use. An aromatic bond then reports
        // MolBond.AROMATIC instead of its drawn type.
        if ((initialized & BONDTYPEMASK) == 0)
            findBondTypes();
        return bonds[b] & BONDTYPEMASK;
    }

    /**
     * @return the cyclomatic number
     */
    public int cyclomaticNumber() {
        // Computed as bonds minus atoms plus one, counted over every atom and bond. An explicit
        // hydrogen adds one atom and one bond and so leaves the result unchanged. Benzene's six
        // carbons and six bonds give 1.
        return bonds.length - atoms.length + 1;
    }

    /**
     * @param a index of an atom
     * @param d distance
     * @return number of atoms whose distance from atom a equal d
     */
    public int distanceCount(int a, int d) {
        if (dtab == null) distanceMatrix();
            // Counts across the whole row with no connectivity check, so unreachable atoms hold
            // Integer.MAX_VALUE and match only that d. With d = 0 the count includes atom a itself
            // and every explicit hydrogen, since their entries were zeroed.
            int c = 0;
            for (int i = 0; i < dtab.length; i++) {
                if (dtab[a][i] == d) c++;
            }
        return c;
    }

    /**
     * @param a index of an atom
     * @return sum of shortest path distances from atom a to all other atoms
     */
    public int distanceDegree(int a) {
        if (dtab == null) distanceMatrix();
        // Returns Integer.MAX_VALUE for every atom once the molecule is disconnected. Otherwise it
        // sums row a: in propane the end carbons get 1 + 2 = 3 and the middle carbon 1 + 1 = 2. A
        // hydrogen's zeroed row gives 0.
        if (!connected) return Integer.MAX_VALUE;
            int d = 0;
            for (int i = 0; i < dtab.length; i++) {
                d += dtab[a][i];
            }
        return d;
    }

    /**
     * Builds dtab from ShortestPath and then normalises it. Hydrogen rows and columns become 0.
     * Negative entries, which this code treats as pairs without a path, become Integer.MAX_VALUE
     * and clear connected.
     */
    private void distanceMatrix() {
        // The hydrogen flags must be set first, because the loop below reads HYDROGENMASK from
        // atoms.
        if ((initialized & HYDROGENMASK) ==0) findHydrogens();
        ShortestPath sp = new ShortestPath(mol);
        dtab = sp.getDistanceMatrix();
        // The molecule is assumed connected until a negative entry is found.
        connected = true;
        int c = btab.getAtomCount();
        for (int i = 0; i < c; i++) {
            // Zeroing a hydrogen's row and column removes it from every distance sum and from the
            // distance-1 adjacency tests used by the indices.
            if ((atoms[i] & HYDROGENMASK) == HYDROGENMASK) {
                for (int j = 0; j < c; j++) {
                    dtab[i][j] = 0;
                    dtab[j][i] = 0;
                }
            }
            // Only the upper triangle is scanned, and each replacement is mirrored so that dtab
            // stays symmetric.
            for (int j = i + 1; j < c; j++) {
                if (dtab[i][j] < 0) {
                    connected = false;
                    dtab[i][j] = dtab[j][i] = Integer.MAX_VALUE;
                }
            }
        }
    }


    /**
     * @param a index of the atom
     * @return the longest of shortest path distances from this atom to all others
     */
    public int eccentricity(int a) {
        if (dtab == null) distanceMatrix();
        if (!connected) return Integer.MAX_VALUE;
        // Takes the largest entry in row a; a disconnected molecule gives Integer.MAX_VALUE. In
        // propane the end carbons have eccentricity 2 and the middle carbon 1.
        int e = 0;
        for (int i = 0; i < dtab.length; i++)
            if (dtab[a][i] > e) e = dtab[a][i];
        return e;
    }


    /**
     * Marks N-X=Y units: a nitrogen single-bonded to a carbon or sulfur that is itself
     * double-bonded to nitrogen, oxygen or sulfur. An amide N-C(=O) is one such unit. The barred
     * flag later keeps the N-X single bond out of the rotatable set.
     */
    private void findBarredGroups() {
        // The type bits are needed for the tests below. An aromatic bond carries AROMATIC, so it
        // matches neither SINGLE nor DOUBLE.
        if ((initialized & BONDTYPEMASK) == 0)
            findBondTypes();
        if ((initialized & HYDROGENMASK) == 0)
            findHydrogens();
        int i, j, k;
        // The loops nest over atom triples, so the cost grows with the cube of the atom count.
        // getBondIndex > -1 means a bond exists.
        for (i = 0; i < atoms.length; i++)
            if (mol.getAtom(i).getAtno() == 7)
                for (j = 0; j < btab.getAtomCount(); j++)
                    if (btab.getBondIndex(i,j) > -1 &&
                        (bonds[btab.getBondIndex(i,j)] & BONDTYPEMASK) == MolBond.SINGLE &&
                        (mol.getAtom(j).getAtno() == 6 || mol.getAtom(j).getAtno() == 16))
                        for (k = 0; k < btab.getAtomCount(); k++)
                            if (btab.getBondIndex(j,k) > -1 &&
                                (bonds[btab.getBondIndex(j,k)] & BONDTYPEMASK) == MolBond.DOUBLE &&
                                (mol.getAtom(k).getAtno() == 7 ||
                                 mol.getAtom(k).getAtno() == 8 ||
                                 mol.getAtom(k).getAtno() == 16)) {
                                // One atom may match through several partners. The flags are only
                                // ORed in, so repeated matches change nothing.
                                atoms[i] |= BARREDMASK;
                                atoms[j] |= BARREDMASK;
                                atoms[k] |= BARREDMASK;
                                bonds[btab.getBondIndex(i,j)] |= BARREDMASK; // = i-j bond
                                bonds[btab.getBondIndex(j,k)] |= BARREDMASK; // j=k bond
                            }
        initialized |= BARREDMASK;
    }

    /**
     * Fills the type bits of every bond. Ring analysis decides aromaticity first, so an aromatic
     * bond stores AROMATIC whatever its drawn type; any other bond keeps its own type, cut to
     * three bits. The OR depends on the zeroed array from setMolecule.
     */
    private void findBondTypes() {
        for (int i = 0; i < bonds.length; i++) {
            if (ring.isAromaticBond(i))
                bonds[i] |= MolBond.AROMATIC;
            else
                bonds[i] |= BONDTYPEMASK & mol.getBond(i).getType();
        }
        initialized |= BONDTYPEMASK;
    }

    /**
     * Flags single bonds that join two aromatic atoms when at least three atoms next to either end
     * count as substituted. The flag later excludes the bond from the rotatable set.
     */
    private void findHinderedBiarylBridgeBonds() {
        if ((initialized & BONDTYPEMASK) == 0)
            findBondTypes();
        if ((initialized & HYDROGENMASK) == 0)
            findHydrogens();
        for (int i = 0; i < btab.getAtomCount(); i++)
            for (int j = i + 1; j < btab.getAtomCount(); j++)
                if (btab.getBondIndex(i,j) != -1 &&
                    ring.isAromaticAtom(i) &&
                    ring.isAromaticAtom(j) &&
                    (bonds[btab.getBondIndex(i,j)] & BONDTYPEMASK) == MolBond.SINGLE) {
                    // c counts neighbours k of i or j, other than i and j, that have at least two
                    // bonds not flagged as hydrogen bonds, apart from the bond back to i or j. In
                    // a biaryl, a ring carbon beside the bridge atom reaches two only when it
                    // carries a non-hydrogen substituent in addition to its ring bond.
                    int c = 0;
                    for (int k = 0; k < btab.getAtomCount(); k++) {
                        if (k != i && k != j) {
                            if (btab.getBondIndex(i,k) != -1) {
                                int clocal = 0;
                                for (int m = 0; m < btab.getAtomCount(); m++) {
                                    if (m != i &&
                                        btab.getBondIndex(k,m) != -1 &&
                                        (bonds[btab.getBondIndex(k,m)] & HYDROGENMASK) == 0) {
                                        clocal++;
                                        // The scan stops at two, since a further qualifying bond
                                        // would not change c.
                                        if (clocal == 2) {
                                            c++;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The j side is tried only while fewer than three neighbours have
                            // counted, so c stops growing once the threshold is reached.
                            if (c < 3 && btab.getBondIndex(j,k) != -1) {
                                int clocal = 0;
                                for (int m = 0; m < btab.getAtomCount(); m++) {
                                    if (m != j &&
                                        btab.getBondIndex(k,m) != -1 &&
                                        (bonds[btab.getBondIndex(k,m)] & HYDROGENMASK) == 0) {
                                        clocal++;
                                        if (clocal == 2) {
                                            c++;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Three or more qualifying neighbours mark both atoms and the bridge
                            // bond. Later values of k only set bits that are already set.
                            if (c > 2) {
                                atoms[i] |= BIARYLMASK;
                                atoms[j] |= BIARYLMASK;
                                bonds[btab.getBondIndex(i,j)] |= BIARYLMASK;
                            }
                        }
                    }
                }
        initialized |= BIARYLMASK;
    }

    /**
     * Counts atoms with atomic number 1, flags each one, and flags the first bond found on it. The
     * count is reset first, so running this again gives the same total.
     */
    private void findHydrogens() {
        explicitHydrogenCount = 0;
        for (int i = 0; i < atoms.length; i++)
            if (mol.getAtom(i).getAtno() == 1) {
                explicitHydrogenCount++;
                atoms[i] |= HYDROGENMASK;
                for (int j = 0; j < btab.getAtomCount(); j++)
                    if (btab.getBondIndex(i,j) != -1) {
                        bonds[btab.getBondIndex(i,j)] |= HYDROGENMASK;
                        break;
                    }
            }
    }

    /**
     * Gathers every prerequisite flag, then marks as rotatable each single, non-ring bond that is
     * not terminal, not barred and not a hindered biaryl bridge.
     */
    private void findRotatableBonds() {
        if ((initialized & BONDTYPEMASK) == 0)
            findBondTypes();
        if ((initialized & TERMINALMASK) == 0)
            findTerminalBonds();
        if ((initialized & BARREDMASK) == 0)
            findBarredGroups();
        if ((initialized & BIARYLMASK) == 0)
            findHinderedBiarylBridgeBonds();
        // Example: in butane with implicit hydrogens only, C1-C2 and C3-C4 are terminal, so only
        // C2-C3 is marked rotatable.
        for (int i = 0; i < bonds.length; i++)
            if ((bonds[i] & BONDTYPEMASK) == MolBond.SINGLE &&
                !ring.isRingBond(i) &&
                (bonds[i] & TERMINALMASK) == 0 &&
                (bonds[i] & BARREDMASK) == 0 &&
                (bonds[i] & BIARYLMASK) == 0)
                bonds[i] |= ROTATABLEMASK;

        // Bonds touching either end of a triple bond, terminal or not, lose ROTATABLEMASK, because
        // rotation around a linear triple-bond unit changes nothing. The j < i loop visits each
        // atom pair once.
        int c = btab.getAtomCount();
        for (int i = 0; i < c; i++) {
            for (int j = 0; j < i; j++) {
                if (btab.getBondIndex(i,j) != -1 &&
                    (bonds[btab.getBondIndex(i,j)] & BONDTYPEMASK) == MolBond.TRIPLE)
                    for (int k = 0; k < c; k++) {
                        // When k equals j this reaches the triple bond itself, which its type bits
                        // had already kept unflagged.
                        if (btab.getBondIndex(i,k) != -1)
                            bonds[btab.getBondIndex(i,k)] &= ~ROTATABLEMASK;
                        if (btab.getBondIndex(j,k) != -1)
                            bonds[btab.getBondIndex(j,k)] &= ~ROTATABLEMASK;
                    }
            }
        }
        initialized |= ROTATABLEMASK;
    }

    /**
     * A bond is terminal when either end atom has one bond, or when an end atom's bond count minus
     * its explicit hydrogen count is below two. A methyl carbon drawn with three explicit
     * hydrogens gives 4 - 3 = 1, so its bond to the rest of the molecule is terminal.
     */
    private void findTerminalBonds() {
        for (int i = 0; i < bonds.length; i++)
            if (mol.getBond(i).getAtom1().getBondCount() == 1 ||
                mol.getBond(i).getAtom2().getBondCount() == 1 ||
                mol.getBond(i).getAtom1().getBondCount() -
                mol.getBond(i).getAtom1().getExplicitHcount() < 2 ||
                mol.getBond(i).getAtom2().getBondCount() -
                mol.getBond(i).getAtom2().getExplicitHcount() < 2)
                bonds[i] |= TERMINALMASK;
        initialized |= TERMINALMASK;
    }

    /**
     * @return number of fragments
     */
    public int fragmentCount() {
        // Delegates to the graph on each call; nothing is cached.
        return mol.getFragCount(1);
    }

    /**
     * Calculates the Fsp3-type aliphaticity index
     * @return Fsp3 aliphaticity index
     */
    public double getFsp3(){
        // Creates a new calculator on every call. The cast requires the bound graph to be a
        // Molecule and throws ClassCastException otherwise.
        Fsp3Calculator fsp3Calc = new Fsp3Calculator();
        return fsp3Calc.calculate((Molecule)mol);
    }

    /**
     * @return the Graph invariant of the molecule
     */
    public int[] graphInvariant() {
        // Computed once per molecule into an array sized to the atom count. Later calls return the
        // same array instance until setMolecule clears the flag.
        if ((initialized & GRAPHINVARIANTMASK) == 0) {
            graphInvariant = new int[atoms.length];
            mol.calcDehydrogenizedGrinv(graphInvariant);
            initialized |= GRAPHINVARIANTMASK;
        }
        return graphInvariant;
    }

    /**
     * @return the value of Harary index
     */
    public double hararyIndex() {
        if (dtab == null) distanceMatrix();
        // A disconnected molecule is reported as positive infinity rather than summed.
        if (!connected) return Double.POSITIVE_INFINITY;
        double h = 0;
        for (int i = 0; i < dtab.length; i++) {
            for (int j = i + 1; j < dtab[i].length; j++) {
                // Sums 1/d over atom pairs, skipping zero entries from explicit hydrogens so there
                // is no division by zero. For propane the sum is 1 + 1 + 1/2 = 2.5.
                if (dtab[i][j] != 0) h += 1/(double)dtab[i][j];
            }
        }
        return h;
    }

    /**
     * @param a index of an atom
     * @return true, if atom a is barred
     */
    public boolean isBarredAtom(int a) {
        // The first call runs findBarredGroups, which flags all barred atoms and bonds at once.
        if ((initialized & BARREDMASK) == 0)
            findBarredGroups();
        return (atoms[a] & BARREDMASK) == BARREDMASK;
    }

    /**
     * @param a1 indexes of atoms
     * @param a2 indexes of atoms
     * @return true, if shortest path between atoms a1 and a2 is not infinite
     */
    public boolean isConnected(int a1, int a2) {
        if (dtab == null) distanceMatrix();
        // Integer.MAX_VALUE is the unreachable marker set by distanceMatrix. The connected field
        // is not consulted here.
        return (dtab[a1][a2] != Integer.MAX_VALUE);
    }

    /**
     * @return true, if the molecule is connected
     */
    public boolean isConnected() {
        if (dtab == null) distanceMatrix();
        return connected;
    }


    /**
     * @param b index of a bond
     * @return true, if the bond is a hindered single bond between two aromatic atoms
     */
    public boolean isHinderedBiarylBridgeBond(int b) {
        // The first call flags every hindered bridge bond in a single pass.
        if ((initialized & BIARYLMASK) == 0)
            findHinderedBiarylBridgeBonds();
        return (bonds[b] & BIARYLMASK) == BIARYLMASK;
    }


    /**
     * @param b index of a bond
     * @return true, if the bond is rotatable
     */
    public boolean isRotatableBond(int b) {
        // findRotatableBonds runs its own prerequisites, so this works as the first query after
        // setMolecule.
        if ((initialized & ROTATABLEMASK) == 0)
            findRotatableBonds();
        return (bonds[b] & ROTATABLEMASK) == ROTATABLEMASK;
    }

    /**
     * @return the Platt index
     */
    public int plattIndex() {
        // Called for its side effect of loading ctab.
        atomTable();
        int p = 0;
        for (int i = 0; i < ctab.length; i++) {
            for (int j = 0; j < ctab[i].length; j++) {
                // Each bond appears in both atoms' lists, and the i < neighbour test keeps one
                // copy. That copy adds deg(i) + deg(j) - 2, the number of other bonds touching it.
                // In propane each C-C bond adds 1 + 2 - 2 = 1, for a total of 2.
                if (i < ctab[i][j])
                    p += ctab[i].length + ctab[ctab[i][j]].length - 2;
            }
        }
        return p;
    }

    /**
     * @return the value of randic index
     */
    public double randicIndex() {
        atomTable();
        double r = 0;
        for (int i = 0; i < ctab.length; i++) {
            for (int j = 0; j < ctab[i].length; j++) {
                // Randić index: each bond, counted once through the i < neighbour test, adds
                // 1/sqrt(deg(i) * deg(j)). Propane's two bonds, each between degrees 1 and 2, give
                // 2/sqrt(2), about 1.414.
                if (i < ctab[i][j])
                    r += Math.sqrt(1.0D/(ctab[i].length * ctab[ctab[i][j]].length));
            }
        }
        return r;
    }

    /**
     * @return the number of rotatable bonds
     */
    public int rotatableBondCount() {
        if ((initialized & ROTATABLEMASK) == 0)
            findRotatableBonds();
        int c = 0;
        // Every bond carries its final flag once findRotatableBonds has run, so the count needs
        // only one pass.
        for (int i = 0; i < bonds.length; i++)
            if ((bonds[i] & ROTATABLEMASK) == ROTATABLEMASK)
                c++;
        return c;
    }

    /**
     * @param a1 atom index
     * @param a2 atom index
     * @return the length of shortest path between two atoms
     */
    public int shortestPath(int a1, int a2) {
        if (dtab == null) distanceMatrix();
        // Returns the raw matrix entry: Integer.MAX_VALUE for unreachable pairs, and 0 for an atom
        // with itself or for any pair that involves an explicit hydrogen.
        return dtab[a1][a2];
    }

    /**
     * @param a index of an atom
     * @return the sum of all atomic hindrance indices
     */
    public double stericEffectIndex(int a) {
        if (dtab == null) distanceMatrix();
        double h = 0;
        // Radii are scaled by the covalent radius of carbon, atomic number 6, so a carbon
        // contributes a ratio of 1.
        double crad = PeriodicSystem.getCovalentRadius(6);
        for (int i = 0; i < dtab[a].length; i++) {
            // Zero distances exclude atom a and explicit hydrogens, and MAX_VALUE excludes
            // unreachable atoms, so no connectivity check is needed.
            if (i != a && dtab[a][i] != Integer.MAX_VALUE && dtab[a][i] != 0) {
                double r = PeriodicSystem.getCovalentRadius(mol.getAtom(i).getAtno())/crad;
                // Each atom adds (r / d)^3. A carbon one bond away adds 1, and a carbon two bonds
                // away adds 1/8.
                h += r*r*r/(dtab[a][i] * dtab[a][i] * dtab[a][i]);
            }
        }
        return h;
    }

    /**
     * @return the value of Szeged index
     */
    public int szegedIndex() {
        if (dtab == null) distanceMatrix();
        int s = 0;
        for (int i = 0; i < dtab.length; i++) {
            for (int j = i + 1; j < dtab[i].length; j++) {
                // Szeged index: for each bond i-j, ni counts atoms closer to i than to j, with i
                // itself included, and nj counts the same for j; the bond adds ni * nj. In
                // propane, C3 is closer to C2 for the bond C1-C2, so ni = 1 and nj = 2 and the
                // bond adds 2; the total is 4.
                if (dtab[i][j] == 1) {
                    int ni = 1;
                    int nj = 1;
                    for (int k = 0; k < dtab[i].length; k++) {
                        // Atoms at equal distance from both ends count for neither side. This also
                        // covers explicit hydrogens, which are 0 from both ends, and atoms in
                        // another fragment, which are MAX_VALUE from both ends.
                        if (k != i && k != j) {
                            if (dtab[i][k] < dtab[j][k])
                                ni++;
                            else if (dtab[i][k] > dtab[j][k])
                                nj++;
                        }
                    }
                    s += ni * nj;
                }
            }
        }
        return s;
    }

    /**
     * @return the Wiener index
     */
    public int wienerIndex() {
        if (dtab == null) distanceMatrix();
        // The connectivity check comes first, because MAX_VALUE entries would overflow the int
        // sum.
        if (!connected) return Integer.MAX_VALUE;
        int w = 0;
        for (int i = 0; i < dtab.length; i++) {
            for (int j = i + 1; j < dtab[i].length; j++) {
                // Sums each unordered pair's distance once, with hydrogen entries adding 0. For
                // propane the sum is 1 + 1 + 2 = 4.
                w += dtab[i][j];
            }
        }
        return w;
    }

    /**
     * @return  the hyper-Wiener index
     */
    public int hyperWienerIndex() {
        if (dtab == null) distanceMatrix();
        if (!connected) return Integer.MAX_VALUE;
        int ww = 0;
        for (int i = 0; i < dtab.length; i++) {
            for (int j = i + 1; j < dtab[i].length; j++) {
                // Each pair adds d + d^2 = d(d + 1), which is always even, so the final halving is
                // exact. For propane the result is (2 + 2 + 6) / 2 = 5.
                ww += dtab[i][j] + dtab[i][j] * dtab[i][j];
            }
        }
        return ww/2;
    }

    /**
     * @return the number of topological polar pairs
     */
    public int wienerPolarity() {
        if (dtab == null) distanceMatrix();
        if (!connected) return Integer.MAX_VALUE;
        int p = 0;
        for (int i = 0; i < dtab.length; i++) {
            for (int j = i + 1; j < dtab[i].length; j++) {
                // Counts unordered pairs exactly three bonds apart. Butane has one such pair, its
                // two end carbons.
                if (dtab[i][j] == 3) p += 1;
            }
        }
        return p;
    }


    @Override
    public void setLicenseEnvironment(String env) {
        // Stored for the license calls and forwarded to the ring analysis.
        this.licenseEnvironment = env;
        this.ring.setLicenseEnvironment(env);
    }

    public boolean isLicensed() {
        // Queries the shared LicenseHandler for the fixed product group under the stored
        // environment and returns the answer as a boolean.
        return LicenseHandler.getInstance().isLicensed("Geometry Plugin Group", this.licenseEnvironment);
    }

    private void checkLicense() throws LicenseException {
        // Uses the same group and environment as isLicensed. The one-argument setMolecule calls it
        // before changing any state, and it declares LicenseException.
        LicenseHandler.getInstance().checkLicense("Geometry Plugin Group", this.licenseEnvironment);
    }
}
