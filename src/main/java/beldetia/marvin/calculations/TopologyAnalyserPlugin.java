package beldetia.marvin.calculations;

import beldetia.calculations.Ring;
import beldetia.calculations.TopologyAnalyser;
import beldetia.calculations.stereo.Stereochemistry;
import beldetia.common.util.ArrayTools;
import beldetia.common.util.StringTools;
import beldetia.core.calculations.stereo.CIPStereoRecognizer;
import beldetia.core.util.BondTable;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.calculations.topology.ConjugatedSystem;
import com.beldetia.calculations.topology.DoubleBondsTopology;
import com.beldetia.calculations.topology.MoleculeTopologies;
import com.beldetia.calculations.topology.Utils;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Interface to get the results of the various topological calculations.
 *
 * @see TopologyAnalyser
 * @see Ring
 * @see Stereochemistry
 *
 */

@PublicApi
public class TopologyAnalyserPlugin extends CalculatorPlugin {

    /**
     * Every name accepted by setParameters must appear in this list. Tokens are lowercased before
     * checkType sees them, so any check against these mixed-case entries has to be
     * case-insensitive.
     */
    private static final String[] TYPE_RANGE = {
        "aliphaticAtom",
        "aliphaticAtomCount",
        "aliphaticBondCount",
        "aliphaticRingCount",
        "aliphaticRingCountOfSize",
        "aliphaticRings",
        "aliphaticRingsOfSize",
        "aromaticAtom",
        "aromaticAtomCount",
        "aromaticBondCount",
        "aromaticRingCount",
        "aromaticRingCountOfSize",
        "aromaticRings",
        "aromaticRingsOfSize",
        "asymmetricAtom",
        "asymmetricAtomCount",
        "asymmetricAtoms",
        "atomCount",
        "balabanIndex",
        "bondCount",
        "bondType",
        "carboAliphaticRingCount",
        "carboAromaticRingCount",
        "carboRingCount",
        "carboRingCountOfSize",
        "carboRings",
        "carboRingsOfSize",
        "chainAtom",
        "chainAtomCount",
        "chainBond",
        "chainBondCount",
        "chiralCenter",
        "chiralCenterCount",
        "chiralCenters",
        "connected",
        "connectedGraph",
        "cyclomaticNumber",
        "distanceCount",
        "distanceDegree",
        "eccentricity",
        "fragmentCount",
        "fsp3",
        "fusedAliphaticRingCount",
        "fusedAliphaticRingCountOfSize",
        "fusedAliphaticRings",
        "fusedAliphaticRingsOfSize",
        "fusedAromaticRingCount",
        "fusedAromaticRingCountOfSize",
        "fusedAromaticRings",
        "fusedAromaticRingsOfSize",
        "fusedRingCount",
        "hararyIndex",
        "heteroaliphaticRingCount",
        "heteroaliphaticRingCountOfSize",
        "heteroaliphaticRings",
        "heteroaliphaticRingsOfSize",
        "heteroaromaticRingCount",
        "heteroaromaticRingCountOfSize",
        "heteroaromaticRings",
        "heteroaromaticRingsOfSize",
        "heteroRingCount",
        "heteroRingCountOfSize",
        "heteroRings",
        "heteroRingsOfSize",
        "hyperWienerIndex",
        "largestAtomRingSize",
        "largestConjugatedSystemMol",
        "largestConjugatedSystem",
        "largestConjugatedSystemSize",
        "largestRing",
        "largestRingSize",
        "largestRingSystem",
        "largestRingSystemSize",
        "plattIndex",
        "randicIndex",
        "ringAtom",
        "ringAtomCount",
        "ringBond",
        "ringBondCount",
        "ringCount",
        "ringCountOfAtom",
        "ringCountOfSize",
        "rings",
        "ringsOfSize",
        "ringSystemCount",
        "ringSystemCountOfSize",
        "ringSystems",
        "ringSystemsOfSize",
        "rotatableBond",
        "rotatableBondCount",
        "shortestpath",
        "smallestAtomRingSize",
        "smallestRing",
        "smallestRingSize",
        "smallestRingSystem",
        "smallestRingSystemSize",
        "stereoDoubleBondCount",
        "stericEffectIndex",
        "szegedIndex",
        "wienerIndex",
        "wienerPolarity"
    };

    /**
     * These are the types used when setParameters gets no "type" property. Mixed case such as
     * "cyclomaticNumber" is harmless because getResult and getResultDomain compare ignoring case,
     * and getTypeString lowercases first.
     */
    private Object[] types = {"atomcount","aliphaticatomcount","aromaticatomcount", "bondcount","aliphaticbondcount","aromaticbondcount","rotatablebondcount","largestconjugatedsystemmol","largestconjugatedsystem","largestconjugatedsystemsize","fragmentcount","ringcount","aliphaticringcount","aromaticringcount","heteroringcount","heteroaromaticringcount","carboringcount","carboaliphaticringcount","carboaromaticringcount","ringatomcount","ringbondcount","chainatomcount","chainbondcount","smallestringsize","largestringsize","fusedringcount","fusedaliphaticringcount","fusedaromaticringcount","ringsystemcount","largestringsystemsize","smallestringsystemsize","asymmetricatomcount","chiralcentercount","cyclomaticNumber","plattIndex","randicIndex","balabanIndex","distanceDegree","eccentricity","hararyIndex","hyperWienerIndex","szegedIndex","wienerIndex","wienerPolarity","stericEffectIndex"};
    private static final String NO_TYPE_SELECTED_REMARK = "No calculation type selected in the options dialog.";
    private Molecule inputMol;
    /**
     * These helpers are bound to the cloned input molecule in setInputMolecule. Every getter below
     * reads from them, so none is usable before a molecule is set.
     */
    private final TopologyAnalyser topanal; // most calculations
    private final Ring ring;
    private final Stereochemistry stereo;
    /**
     * This is rebuilt for each input molecule and backs the three largest-conjugated-system
     * results.
     */
    private DoubleBondsTopology doubleBondsTopology;
    /**
     * The CIP descriptors are computed once per molecule. The asymmetric atom and chiral center
     * queries filter this collection on every call.
     */
    private Collection<CIPStereoDescriptorIface> stereoDescriptors;
    /**
     * When true, handlesMultiFragmentMolecules reports false.
     */
    private boolean single = false;
    /**
     * These are zero-based atom indexes. -1 means "not set", and the bond and path types in
     * getResult reject that with a PluginException.
     */
    private int atom1 = -1;
    private int atom2 = -1;
    /**
     * This is the ring size for the "OfSize" types. 0 means "not given", and size() then falls
     * back to the index argument.
     */
    private int size;
    /**
     * The default 2 matches the "general" name and the null case in
     * setAromatizationMethod(String).
     */
    private int aromatizationMethod = 2;

    /**
     * Creates an instance of this plugin.
     *
     */
    public TopologyAnalyserPlugin() {
        super();

        // The helpers are created empty here and get their molecule only in setInputMolecule.
        topanal = new TopologyAnalyser();
        ring = new Ring();
        stereo = new Stereochemistry();

    }

    /**
     * Sets the license environment for this plugin and for the
     * underlying calculations.
     *
     * @param env name of the license environment
     */
    @Override
    public void setLicenseEnvironment(String env) {
	// The ring helper gets the raw argument, while topanal gets the field set by the superclass
	// call. That is why the superclass call must come first.
	super.setLicenseEnvironment(env);
	topanal.setLicenseEnvironment(licenseEnvironment);
	ring.setLicenseEnvironment(env);
    }

    public String getProductName() {
        return "Geometry Plugin Group";
    }

    /**
     * Sets the plugin parameters.
     *
     * @param params plugin parameters
     * <ul>
     * <li><strong>Parameters for getResult and getResultMolecule.</strong></li>
     * <li><i>type</i> calculation type</li>
     * <li><i>single</i> one or more fragments? (true/false)</li>
     * <li><i>atoms</i> atoms (e.g. 1-4) for distance calculations</li>
     * <li><i>size</i> ring size for the "of size" calculations</li>
     * <li><i>precision</i> number of decimal places</li>
     * <li><i>arom</i> aromatization type (basic/loose/general)</li>
     * </ul>
     */

    @Override
    public void setParameters(Properties params)
        throws PluginException {

        // Only a case-insensitive "true" turns single mode on. A missing or other value leaves it
        // off, and so does a call without the property, which resets any earlier true.
        single = "true".equalsIgnoreCase(params.getProperty("single"));
        // Types may come as one comma list in "type" or split over "type1", "type2" and so on. The
        // numbered keys are read until the first gap, so "type1" plus "type3" without "type2"
        // ignores "type3".
        String chtypes = params.getProperty("type");
        String chtypesK = params.getProperty("type" + 1);
        // For example, type="ringcount", type1="atomcount", type2="bondcount" give
        // "ringcount,atomcount,bondcount".
        for(int k = 1; chtypesK != null; ++k, chtypesK = params.getProperty("type" + k)) {
            if(chtypes == null) {
                chtypes = chtypesK;
            } else {
                chtypes += (","+chtypesK);
            }
        }
        // If no type key is present, the earlier types array stays as it was, the default list on
        // a new plugin.
        if(chtypes != null) {
            // StringTokenizer skips empty tokens, so ",," or a trailing comma adds no entry. The
            // array size comes from countTokens and therefore matches the loop exactly.
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            types = new Object[st.countTokens()];
            int i = 0;
            while(st.hasMoreTokens()) {
                // Types are stored lowercased with whitespace removed, so " Ring Count " becomes
                // "ringcount" before it is checked and stored.
                String token = st.nextToken().toLowerCase();
                token = removeWhitespace(token);
                checkType(token, TYPE_RANGE);
                types[i++] = token;
            }
        }
        String atoms = params.getProperty("atoms");
        // With no "atoms" property, any pair left from an earlier call is cleared, so bond and
        // path types then throw.
        if (atoms == null) {
        	atom1 = atom2 = -1;
        } else {
        	setAtoms(atoms);
        }
        // A missing size means 0. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, not PluginException.
        setSize(Integer.parseInt(params.getProperty("size", "0")));
        String pr = params.getProperty("precision");
        setDoublePrecision(pr);
        // A missing "arom" resets the method to general (2). An unknown name leaves the current
        // method unchanged.
        setAromatizationMethod(params.getProperty("arom"));
    }

    /**
     * Sets atom indices as a numeric range (for example, "2-4").
     *
     * @deprecated use {@link #setParameters(java.util.Properties)}
     *              and set the <code>atoms</code> parameter instead
     * @param arg indices of the two atoms
     * @exception PluginException if an error occurs
     */
    @Deprecated
    protected void setChemicalTermsArgument(String arg)
        throws PluginException {

	// This shares the parsing and the one-based to zero-based conversion of the "atoms" parameter.
	setAtoms(arg);
    }


    /** Sets atom indices as a numeric range (for example, "3-12").
     */
    private void setAtoms(String atoms) throws PluginException {
        // The input is one-based, as users see atom numbers. "3-12" is stored as atom1=2 and
        // atom2=11.
        int[] parsed = StringTools.parseInts(atoms);
        // Exactly two numbers are required. "3" or "3-5-7" is rejected.
        if(parsed.length != 2) {
            throw new PluginException("Invalid atoms format: "+atoms+"\nUse format: <atom1-atom2>, e.g. 2-4");
        }
        if(parsed[0] < 1 || parsed[1] < 0) {
            throw new PluginException("Atoms are not set:\natom1=" + parsed[0] + ", atom2=" + parsed[1]);
        }
        atom1 = parsed[0] - 1;
        atom2 = parsed[1] - 1;
    }

    private void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns whether this plugin handles molecules separately
     * or sums the result of the calculations on them.
     *
     * @return <code>true</code> if the plugin handles molecules separately,
     *          <code>false</code> if it sums results
     */

    @Override
    public boolean handlesMultiFragmentMolecules() {
        // Single mode means the plugin does not take multi-fragment molecules as a whole.
        return !single;
    }

    /**
     * Checks if the molecule can be processed.
     * Reactions and molecules with R-groups are rejected.
     *
     * @param mol Molecule object
     * @throws PluginException if the molecule cannot be processed
     */

    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        // The superclass checks run first, so its own rejections take precedence over the reaction
        // and R-group messages below.
        super.checkMolecule(mol);
        if (mol.isReaction()) {
                throw new PluginException("Calculation result is not defined for reactions.");
        }
        if(isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }

    /**
     * Sets the input molecule used for the calculations.
     *
     * @param mol the input molecule
     */

    protected void setInputMolecule(Molecule mol)
        throws PluginException {

        // The calculations work on a clone, so the aromatization done in setMolecule does not
        // alter the caller's molecule.
        inputMol = mol.cloneMoleculeWithDocument();
        // The current aromatization method is applied here. Setting "arom" before the molecule
        // therefore takes effect without a second call.
        topanal.setMolecule(inputMol, aromatizationMethod);
        ring.setMolecule(inputMol, aromatizationMethod);
        stereo.setMolecule(inputMol);
        // The double-bond topology and the CIP descriptors are built once per molecule and then
        // reused by every query.
        doubleBondsTopology = MoleculeTopologies.doubleBonds(inputMol);
        stereoDescriptors = CIPStereoRecognizer.calculateCIPStereoDescriptors(inputMol);
    }

    /**
     * Returns an array of the largest conjugated system in the molecule.
     *
     * @see DoubleBondsTopology#findLargestConjugatedSystem()
     * @return the atoms of the largest conjugated system of the molecule
     */
    public int[] getLargestConjugatedSystem() {
        ConjugatedSystem cs = doubleBondsTopology.findLargestConjugatedSystem();
        // The collection of atom indexes is converted to the int[] form that getResultAsString
        // prints as "i;j;k".
        return ArrayTools.toIntArray(cs.atomIndexes());
    }


    /**
    * returns the size of the largest conjugated system in the molecule by the number
	* of {@link ConjugatedSystem#piElectronPairs piElectronPairs} it contains.
    *
    * @see DoubleBondsTopology#findLargestConjugatedSystem()
    * @return number of pi electron pairs in the largest conjugated system
    */
    public int getLargestConjugatedSystemSize() {
        // The size is counted in pi electron pairs, not atoms, so it can differ from the length of
        // getLargestConjugatedSystem().
        return doubleBondsTopology.findLargestConjugatedSystem().piElectronPairs();
    }

    /**
     * Returns the input molecule with the largest conjugated
     * system colored.
     *
     * @see DoubleBondsTopology#findLargestConjugatedSystem()
     * @return input colored with the largest conjugated system
     */
    public Molecule getColoredLargestConjugatedSystem() {
        ConjugatedSystem cs = doubleBondsTopology.findLargestConjugatedSystem();
        // The coloring is done on the molecule held by topanal, that is the aromatized clone and
        // not the caller's original.
        return Utils.coloredMolecule((Molecule)topanal.getMolecule(), cs.atomIndexes());
    }

    /**
     * Returns the number of all atoms in the molecule.
     *
     * @return number of all atoms
     */
    public int getAllAtomCount() {
        return topanal.atomCount();
    }

    /**
     * Returns the number of the aliphatic atoms
     * in the molecule.
     *
     * @return number of aliphatic atoms
     */
    public int getAliphaticAtomCount() {
        return ring.aliphaticAtomCount();
    }

    /**
     * Returns the number of the aromatic atoms
     * in the molecule.
     *
     * @return number of aromatic atoms
     */
    public int getAromaticAtomCount() {
        return ring.aromaticAtomCount();
    }

    /**
     * Returns the number of all bonds in the molecule.
     *
     * @return number of all bonds
     */
    public int getBondCount() {
        return  topanal.bondCount();
    }

    /**
     * Returns the number of the aliphatic bonds
     * in the molecule.
     *
     * @return number of aliphatic bonds
     */
    public int getAliphaticBondCount() {
        return ring.aliphaticBondCount();
    }

    /**
     * Returns the number of the aromatic bonds
     * in the molecule.
     *
     * @return number of aromatic bonds
     */
    public int getAromaticBondCount() {
        return ring.aromaticBondCount();
    }
    /**
     * Returns the number of the fragments
     * in the molecule.
     *
     * @return number of fragments
     */
    public int getFragmentCount() {
        return topanal.fragmentCount();
    }

    /**
	 * Returns the fraction of sp3 hybridized carbon atoms among all carbons.
     * 
     * <br>
     * Uses {@link TopologyAnalyser#getFsp3()}
     * 
     * @return the Fsp3 value
     */
    public double getFsp3() {
    	return topanal.getFsp3();    	
    }
    
    /**
     * Returns the number of the all rings
     * in the molecule.
     *
     * @return number of rings
     */
    public int getRingCount() {
        return ring.ringCount();
    }

    /**
     * Returns the number of the aliphatic rings
     * in the molecule.
     *
     * @return number of aliphatic rings
     */
    public int getAliphaticRingCount() {
        return ring.aliphaticRingCount();
    }

    /**
     * Returns the number of the aliphatic rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of aliphatic rings of the given size
     */
    public int getAliphaticRingCount(int size) {
        return ring.aliphaticRingCount(size);
    }

    /**
     * Returns the count of aliphatic rings having the given size in the molecule.
     * 
     * <br>
     * Same as {@link #getAliphaticRingCount(int)}.
     *
     * @param size size of the ring
     * @return number of aliphatic rings of the given size
     * @deprecated use <code>getAliphaticRingCount(int)</code> instead
     * @see #getAliphaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getAliphaticRingCountOfSize(int size) {
        return ring.aliphaticRingCount(size);
    }

    /**
     * Returns the aliphatic rings of the molecule.
     *
     * @return arrays of the atom indexes of aliphatic rings
     */
    public int[][] getAliphaticRings() {
        return ring.aliphaticRings();
    }

    /**
     * Returns the aliphatic rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of aliphatic rings having the given size
     */
    public int[][] getAliphaticRings(int size) {
        return ring.aliphaticRings(size);
    }

    /**
     * Returns the number of the aromatic rings
     * in the molecule.
     *
     * @return number of aromatic rings
     */
    public int getAromaticRingCount() {
        return ring.aromaticRingCount();
    }

    /**
     * Returns the number of the aromatic rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of aromatic rings of the given size
     */
    public int getAromaticRingCount(int size) {
        return ring.aromaticRingCount(size);
    }


    /**
     * Returns the count of aromatic rings having the given size in the molecule.
     * 
     * <br>
     * Same as {@link #getAromaticRingCount(int)}.
     *
     * @param size size of the ring
     * @return number of aromatic rings of the given size
     * @deprecated use <code>getAromaticRingCount(int)</code> instead
     * @see #getAromaticRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getAromaticRingCountOfSize(int size) {
        return ring.aromaticRingCount(size);
    }

    /**
     * Returns the aromatic rings of the molecule.
     *
     * @return arrays of the atom indexes of aromatic rings
     */
    public int[][] getAromaticRings() {
        return ring.aromaticRings();
    }

    /**
     * Returns the aromatic rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of aromatic rings having the given size
     */
    public int[][] getAromaticRings(int size) {
        return ring.aromaticRings(size);
    }

    /**
     * Returns the number of the hetero rings
     * in the molecule.
     *
     * @return number of hetero rings
     */
    public int getHeteroRingCount() {
        return ring.heteroRingCount();
    }

    /**
     * Returns the number of the hetero rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of hetero rings of the given size
     */
    public int getHeteroRingCount(int size) {
        return ring.heteroRingCount(size);
    }

    /**
     * Returns the hetero rings of the molecule.
     *
     * @return arrays of the atom indexes of hetero rings
     */
    public int[][] getHeteroRings() {
        return ring.heteroRings();
    }

    /**
     * Returns the hetero rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of hetero rings having the given size
     */
    public int[][] getHeteroRings(int size) {
        return ring.heteroRings(size);
    }

    /**
     * Returns the number of the heteroaliphatic rings
     * in the molecule.
     *
     * @return number of heteroaliphatic rings
     */
    public int getHeteroaliphaticRingCount() {
        return ring.heteroaliphaticRingCount();
    }

    /**
     * Returns the number of the heteroaliphatic rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of heteroaliphatic rings of the given size
     */
    public int getHeteroaliphaticRingCount(int size) {
        return ring.heteroaliphaticRingCount(size);
    }

    /**
     * Returns the heteroaliphatic rings of the molecule.
     *
     * @return arrays of the atom indexes of heteroaliphatic rings
     */
    public int[][] getHeteroaliphaticRings() {
        return ring.heteroaliphaticRings();
    }

    /**
     * Returns the heteroaliphatic rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of heteroaliphatic rings having the given size
     */
    public int[][] getHeteroaliphaticRings(int size) {
        return ring.heteroaliphaticRings(size);
    }

    /**
     * Returns the number of the heteroaromatic rings
     * in the molecule.
     *
     * @return number of heteroaromatic rings
     */
    public int getHeteroaromaticRingCount() {
        return ring.heteroaromaticRingCount();
    }

    /**
     * Returns the number of the heteroaromatic rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of heteroaromatic rings of the given size
     */
    public int getHeteroaromaticRingCount(int size) {
        return ring.heteroaromaticRingCount(size);
    }

    /**
     * Returns the heteroaromatic rings of the molecule.
     *
     * @return arrays of the atom indexes of heteroaromatic rings
     */
    public int[][] getHeteroaromaticRings() {
        return ring.heteroaromaticRings();
    }

    /**
     * Returns the heteroaromatic rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of heteroaromatic rings having the given size
     */
    public int[][] getHeteroaromaticRings(int size) {
        return ring.heteroaromaticRings(size);
    }

    /**
     * Returns the number of the carbo rings
     * in the molecule.
     *
     * @return number of carbo rings
     */
    public int getCarboRingCount() {
        return ring.carboRingCount();
    }

    /**
     * Returns the number of the carbo rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of carbo rings of the given size
     */
    public int getCarboRingCount(int size) {
        return ring.carboRingCount(size);
    }

    /**
     * Returns the carbo rings of the molecule.
     *
     * @return arrays of the atom indexes of carbo rings
     */
    public int[][] getCarboRings() {
        return ring.carboRings();
    }

    /**
     * Returns the carbo rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of carbo rings having the given size
     */
    public int[][] getCarboRings(int size) {
        return ring.carboRings(size);
    }

    /**
     * Returns the number of the carboaliphatic rings
     * in the molecule.
     *
     * @return number of carboaliphatic rings
     */
    public int getCarboaliphaticRingCount() {
        return ring.carboaliphaticRingCount();
    }

    /**
     * Returns the number of the carboaromatic rings
     * in the molecule.
     *
     * @return number of carboaromatic rings
     */
    public int getCarboaromaticRingCount() {
        return ring.carboaromaticRingCount();
    }

    /**
     * Returns the number of the all ring atoms
     * in the molecule.
     *
     * @return number of ring atoms
     */
    public int getRingAtomCount() {
        return ring.ringAtomCount();
    }

    /**
     * Returns the number of the all ring bonds
     * in the molecule.
     *
     * @return number of ring bonds
     */
    public int getRingBondCount() {
        return ring.ringBondCount();
    }

    /**
     * Returns the number of the all chain atoms
     * in the molecule.
     *
     * @return number of chain atoms
     */
    public int getChainAtomCount() {
        return ring.chainAtomCount();
    }

    /**
     * Returns the number of the all chain bonds
     * in the molecule.
     *
     * @return number of chain bonds
     */
    public int getChainBondCount() {
        return ring.chainBondCount();
    }

    /**
     * Returns the number of the rotatable bonds
     * in the molecule.
     *
     * @return number of rotatable bonds
     */
    public int getRotatableBondCount() {
        return topanal.rotatableBondCount();
    }

    /**
     * Returns the size of the smallest ring
     * in the molecule.
     *
     * @return size of the smallest ring
     */
    public int getSmallestRingSize() {
        return ring.smallestRingSize();
    }

    /**
     * Returns the size of the largest ring
     * in the molecule.
     *
     * @return size of the largest ring
     */
    public int getLargestRingSize() {
        return ring.largestRingSize();
    }

    /**
     * Returns the number of the fused rings
     * of the molecule.
     *
     * @return number of fused rings
     */
    public int getFusedRingCount() {
        return ring.fusedRingCount();
    }

    /**
     * Returns the number of the fused aliphatic rings
     * of the molecule.
     *
     * @return number of fused aliphatic rings
     */
    public int getFusedAliphaticRingCount() {
        return ring.fusedAliphaticRingCount();
    }

    /**
     * Returns the number of the fused aliphatic rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of fused aliphatic rings of the given size
     */
    public int getFusedAliphaticRingCount(int size) {
        return ring.fusedAliphaticRingCount(size);
    }

    /**
     * Returns the fused aliphatic rings of the molecule.
     *
     * @return arrays of the atom indexes of fused aliphatic rings
     */
    public int[][] getFusedAliphaticRings() {
        return ring.fusedAliphaticRings();
    }

    /**
     * Returns the fused aliphatic rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of fused aliphatic rings having the given size
     */
    public int[][] getFusedAliphaticRings(int size) {
        return ring.fusedAliphaticRings(size);
    }

    /**
     * Returns the number of the fused aromatic rings
     * of the molecule.
     *
     * @return number of fused aromatic rings
     */
    public int getFusedAromaticRingCount() {
        return ring.fusedAromaticRingCount();
    }

    /**
     * Returns the number of the fused aromatic rings
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of fused aromatic rings of the given size
     */
    public int getFusedAromaticRingCount(int size) {
        return ring.fusedAromaticRingCount(size);
    }

    /**
     * Returns the fused aromatic rings of the molecule.
     *
     * @return arrays of the atom indexes of fused aromatic rings
     */
    public int[][] getFusedAromaticRings() {
        return ring.fusedAromaticRings();
    }

    /**
     * Returns the fused aromatic rings having the given size of the molecule.
     *
     * @param size size of the ring
     * @return the atom indexes of fused aromatic rings having the given size
     */
    public int[][] getFusedAromaticRings(int size) {
        return ring.fusedAromaticRings(size);
    }

    /**
     * Returns the number of the ring systems
     * of the molecule.
     *
     * @return number of ring systems
     */
    public int getRingSystemCount() {
        return ring.ringSystemCount();
    }

    /**
     * Returns the number of the ring systems
     * having the given size in the molecule.
     *
     * @param size size of the ring
     * @return number of ring systems of the given size
     */
    public int getRingSystemCount(int size) {
        return ring.ringSystemCount(size);
    }

    /**
     * Returns the number of the ring systems
     * having the given size in the molecule.
     * 
     * <br>
     * Same as {@link #getRingSystemCount(int)}.
     *
     * @param size size of the ring
     * @return number of ring systems of the given size
     * @deprecated use <code>getRingSystemCount(int)</code> instead
     * @see #getRingSystemCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getRingSystemCountOfSize(int size) {
        return ring.ringSystemCount(size);
    }

    /**
     * Returns the size of the smallest ring system
     * in the molecule.
     *
     * @return size of the smallest ring system
     */
    public int getSmallestRingSystemSize() {
        return ring.smallestRingSystemSize();
    }

    /**
     * Returns the size of the largest ring system
     * in the molecule.
     *
     * @return size of the largest ring system
     */
    public int getLargestRingSystemSize() {
        return ring.largestRingSystemSize();
    }

    /**
     * Returns the atoms of the largest ring
     * in the molecule.
     *
     * @return largest ring of the molecule
     */
    public int[] getLargestRing() {
        return ring.largestRing();
    }

    /**
     * Returns the smallest ring
     * in the molecule.
     *
     * @return smallest ring of the molecule
     */
    public int[] getSmallestRing() {
        return ring.smallestRing();
    }

    /**
     * Returns the atoms of the ring systems
     * in the molecule.
     *
     * @return ring systems of the molecule
     */
    public int[][] getRingSystems() {
        return ring.ringSystems();
    }

    /**
     * Returns the atoms of the ring systems having the given size
     * in the molecule.
     *
     * @param size size of the ring systems
     * @return ring systems of the given size
     */
    public int[][] getRingSystems(int size) {
        return ring.ringSystems(size);
    }

    /**
     * Returns the atoms of the largest ring system
     * in the molecule.
     *
     * @return ring in the largest ring system of the molecule
     */
    public int[] getLargestRingSystem() {
        return ring.largestRingSystem();
    }

    /**
     * Returns the atoms of the smallest ring system
     * in the molecule.
     *
     * @return ring in the smallest ring system of the molecule
     */
    public int[] getSmallestRingSystem() {
        return ring.smallestRingSystem();
    }


    /**
     * Returns <code>true</code>, if the atom is part of an aromatic bond.
     *
     * @param index index of an atom
     * @return atom is part of an aromatic bond
     */

    public boolean isAromaticAtom(int index) {
        // getAtomIndex maps the caller's index. A result of -1 means no usable atom, and each atom
        // query below then returns a fixed fallback instead of calling the helper: false, 0, -1 or
        // NaN.
        index = getAtomIndex(index);
        if(index == -1)
            return false;
        return ring.isAromaticAtom(index);
    }

    /**
     * Returns <code>true</code>, if the atom is not part of an aromatic bond.
     *
     * @param index index of an atom
     * @return atom is not part of an aromatic bond
     */

    public boolean isAliphaticAtom(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return false;
        return ring.isAliphaticAtom(index);
    }

    /**
     * Returns <code>true</code>, if the atom is a chain atom.
     *
     * @param index the index of an atom
     * @return atom is a chain atom
     */

    public boolean isChainAtom(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return false;
        return ring.isChainAtom(index);
    }

    /**
     * Returns <code>true</code>, if the atom is a part of a ring.
     *
     * @param index index of an atom
     * @return atom is a part of a ring
     */

    public boolean isRingAtom(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return false;
        return ring.isRingAtom(index);
    }

    /**
     * Returns the size of the smallest ring where
     * the atom is present.
     *
     * @param index index of the atom
     * @return size of the smallest ring where the atom is present
     */

    public int getSmallestRingSizeOfAtom(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return 0;
        return ring.smallestRingSizeOfAtom(index);
    }

    /**
     * Returns the size of the largest ring where
     * the atom is present.
     *
     * @param index index of the atom
     * @return size of the largest ring where the atom is present
     */

    public int getLargestRingSizeOfAtom(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return 0;
        return ring.largestRingSizeOfAtom(index);
    }

    /**
     * Returns the cyclomatic number of the molecule.
     *
     * @return Cyclomatic number
     */

    public int getCyclomaticNumber() {
        return topanal.cyclomaticNumber();
    }

    /**
     * Returns the number of asymmetric atoms in the molecule.
     *
     * @see #isAsymmetricAtom(int)
     * @see #getAsymmetricAtoms()
     * @return number of asymmetric atoms
     */

    public int getAsymmetricAtomCount() {
        // This counts the same deduplicated set that getAsymmetricAtoms returns, so it includes
        // the qualifying axial atoms.
        return getAsymmetricAtoms().length;
    }



    /**
     * Returns the indexes of atoms having tetrahedral stereocenter, or axial stereo atoms
     * having more than three connections.
     * 
     * <br>
     * Stereocenters are checked only by CIP criteria. 
     * 
     * 
     * @see #isAsymmetricAtom(int)
     * @return indexes of the asymmetric atoms
     */
    public int[] getAsymmetricAtoms() {    	
    	// The TreeSet keeps the indexes sorted and unique. An atom reported by several descriptors
    	// is counted once, and the returned array comes out in ascending order.
    	Set<Integer> asymmetricAtoms = stereoDescriptors.stream()
                .filter(desc -> CIPStereoDescriptorIface.CIPType.TETRAHEDRAL.equals(desc.getType()))
                .map(th -> th.getStereoActiveParts()[0].getStereoActiveAtom())
                .collect(Collectors.toCollection(TreeSet::new));

        // Axial descriptors may list several stereo-active atoms, and each one is tested
        // separately below.
        List<CIPStereoDescriptorIface> axialDescriptors = 
                stereoDescriptors.stream().filter(d -> CIPStereoDescriptorIface.CIPType.AXIAL.equals(d.getType())).toList();
        
        // add the stereo active atoms of axial groups having more than three connections
        for(CIPStereoDescriptorIface axial : axialDescriptors) {
            for(StereoActivePart sap : axial.getStereoActiveParts()) {
            	MolAtom atom = inputMol.getAtom(sap.getStereoActiveAtom());
            	// Explicit bonds and implicit hydrogens are counted together. An axial atom with
            	// three neighbours is skipped, while one with four, for example three bonds plus
            	// one implicit H, is added.
            	if(atom.getBondCount() + atom.getImplicitHcount() > 3) {
            		asymmetricAtoms.add(sap.getStereoActiveAtom());
            	}
            }
        }

        return ArrayTools.toIntArray(asymmetricAtoms);

    		
    }

    /**
     * Returns <code>true</code> if the atom is an asymmetric center.
     * 
     * 
     * @see #getAsymmetricAtoms()
     * 
     * @param index the index of an atom
     * @return atom is an asymmetric center
     */

    public boolean isAsymmetricAtom(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return false;
        // The whole list is recomputed for every atom queried. Per-atom output over a molecule
        // therefore repeats the descriptor scan once per atom.
        return ArrayTools.contains(getAsymmetricAtoms(), index);
    }


    /**
     * Returns the number of chiral centers in the molecule.
     * 
     * @see #getChiralCenters()
     * 
     * @return number of chiral centers
     */
    public int getChiralCenterCount() {
        return getChiralCenters().length;
    }

    /**
     * Returns the indexes of atoms having tetrahedral stereoisomeric configuration, or axial 
     * or cis/trans stereoisomeric configuration having more than three connections.
     * 
     * <br>
     * Chiral centers are checked only by CIP criteria. 
     * 
     * @see #getAsymmetricAtoms()
     * @see #isChiralCenter(int)
     * 
     * @return indexes of the chiral centers
     */
    public int[] getChiralCenters() {
        // The same tetrahedral collection is used as in getAsymmetricAtoms. The difference is that
        // cis/trans descriptors are added below.
        Set<Integer> chiralCenters = stereoDescriptors.stream()
                .filter(desc -> CIPStereoDescriptorIface.CIPType.TETRAHEDRAL.equals(desc.getType()))
                .map(th -> th.getStereoActiveParts()[0].getStereoActiveAtom())
                .collect(Collectors.toCollection(TreeSet::new));

        // Cis/trans and axial descriptors share the more-than-three-connections rule.
        List<CIPStereoDescriptorIface> descriptors = 
                stereoDescriptors.stream()
                        .filter(d -> EnumSet.of(CIPStereoDescriptorIface.CIPType.AXIAL, CIPStereoDescriptorIface.CIPType.CISTRANS).contains(d.getType())).toList();
        
        // add the stereo active atoms of axial and cis/trans groups having more than three connections
        for(CIPStereoDescriptorIface axial : descriptors) {
            for(StereoActivePart sap : axial.getStereoActiveParts()) {
            	MolAtom atom = inputMol.getAtom(sap.getStereoActiveAtom());
            	if(atom.getBondCount() + atom.getImplicitHcount() > 3) {
            		chiralCenters.add(sap.getStereoActiveAtom());
            	}
            }
        }

        return ArrayTools.toIntArray(chiralCenters);
    }

    /**
     * Returns <code>true</code>, if the atom is a chiral center.
     * 
     * @see #getChiralCenters()
     *
     * @param index index of an atom
     * @return <code>true</code>, if the atom is a chiral center
     */

    public boolean isChiralCenter(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return false;
        // This recomputes the full chiral center list on each call, as isAsymmetricAtom does.
        return ArrayTools.contains(getChiralCenters(), index);
    }

    /**
     * Returns the stereo parity of the atom.
     *
     * @param index index of an atom
     * @return stereo parity of the atom
     */

    public String getStereo(int index) {
        // The index is passed straight to the stereo helper, without the getAtomIndex mapping the
        // other atom queries use.
        return stereo.stereo(index);
    }

    /**
     * Returns the stereo type of the bond.
     *
     * @param index1 index of the first atom
     * @param index2 index of the second atom
     * @return stereo type of the bond which connects the two atoms
     */

    public String getStereo(int index1, int index2) {
        return stereo.stereo(index1, index2);
    }

    /**
     * Returns the number of the stereo double bonds
     * in the molecule.
     *
     * @return number of stereo double bonds
     */

    public int getStereoDoubleBondCount() {
        return stereo.stereoDoubleBondCount();
    }



    /**
     * Returns the path length of the shortest path between the
     * two atoms in the molecule.
     *
     * @param index1 index of the first atom
     * @param index2 index of the second atom
     * @return Path length of the shortest path between the two atoms
     */

    public int getShortestPath(int index1, int index2) {
        // Both indexes are mapped the same way as the single-atom queries. A -1 from getAtomIndex
        // is passed on to topanal unchanged.
        index1 = getAtomIndex(index1);
        index2 = getAtomIndex(index2);
        return topanal.shortestPath(index1, index2);
    }

    /**
     * Returns <code>true</code> if the two atoms are connected
     * in the molecule.
     *
     * @param index1 index of the first atom
     * @param index2 index of the second atom
     * @return Atoms are connected
     */

    public boolean isConnected(int index1, int index2) {
        index1 = getAtomIndex(index1);
        index2 = getAtomIndex(index2);
        return topanal.isConnected(index1, index2);
    }

    // Topological indices

    /*
     * Returns the Platt index of the molecule.
     *
     * @return Platt index of the molecule
     */

    public int getPlattIndex() {
        return topanal.plattIndex();
    }

    /**
     * Returns the Randic index (molecular connectivity index)
     * of the molecule.
     *
     * @return Randic index (molecular connectivity index)
     *         of the molecule
     */

    public double getRandicIndex() {
        return topanal.randicIndex();
    }

    /**
     * Returns the Balaban <i>J</i> index
     * of the molecule.
     *
     * @return Balaban <i>J</i> index of the molecule
     */

    public double getBalabanIndex() {
        return topanal.balabanIndex();
    }

    /**
     * Returns the distance degree of the given atom in the molecule.
     *
     * @param index index of the atom
     * @return distance degree of the atom, or -1 for an invalid atom index
     */

    public int getDistanceDegree(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return -1;
        return topanal.distanceDegree(index);
    }

    /**
     * Returns the eccentricity of the atom in the molecule.
     *
     * @param index index of the atom
     * @return Eccentricity of the atom, or -1 for an invalid atom index
     */

    public int getEccentricity(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return -1;
        return topanal.eccentricity(index);
    }

    /**
     * Returns the Harary index of the molecule.
     *
     * @return Harary index of the molecule
     */

    public double getHararyIndex() {
        return topanal.hararyIndex();
    }

    /**
     * Returns the hyper Wiener index of the molecule.
     *
     * @return hyper Wiener index of the molecule
     */

    public int getHyperWienerIndex() {
        return topanal.hyperWienerIndex();
    }

    /**
     * Returns the Szeged index of the molecule.
     *
     * @return Szeged index of the molecule
     */

    public int getSzegedIndex() {
        return topanal.szegedIndex();
    }

    /**
     * Returns the Wiener index of the molecule.
     *
     * @return Wiener index of the molecule
     */

    public int getWienerIndex() {
        return topanal.wienerIndex();
    }

    /**
     * Returns the Wiener polarity of the molecule.
     *
     * @return Wiener polarity of the molecule
     */

    public int getWienerPolarity() {
        return topanal.wienerPolarity();
    }

    /**
     * Returns the steric effect index of the given atom.
     *
     * @param index the index of the atom
     *
     * @return steric effect index of the atom, or NaN for an invalid atom index
     */

    public double getStericEffectIndex(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return Double.NaN;
        return topanal.stericEffectIndex(index);
    }

    /**
     * Returns the type of the bond.
     *
     * @param index index of the bond
     * @return type of the bond
     */

    public int getBondType(int index) {
        // This is a bond index, not an atom index, and it is passed on without mapping.
        return topanal.bondType(index);
    }

    /**
     * Returns the number of the atoms at the given distance
     * from the given atom.
     *
     * @param index index of the atom
     * @param distance the distance
     * @return number of the atoms at the given distance, or -1 for an invalid atom index
     */

    public int getDistanceCount(int index, int distance) {
        index = getAtomIndex(index);
        if(index == -1)
            return -1;
        return topanal.distanceCount(index, distance);
    }

    /**
     * Returns <code>true</code>, if the bond is a part of a ring
     *
     * @param index index of the bond
     * @return bond is a part of a ring
     */

    public boolean isRingBond(int index) {
        // This takes a bond index. getResult gets one from getBondIndex and handles the -1 "no
        // such bond" case before calling here.
        return ring.isRingBond(index);
    }

    /**
     * Returns <code>true</code>, if the bond not is a part of any rings
     *
     * @param index index of the bond
     * @return bond is not a part of a ring
     */

    public boolean isChainBond(int index) {
        return ring.isChainBond(index);
    }

    /**
     * Returns <code>true</code>, if the molecule is a connected graph
     *
     * @return molecule is a connected graph
     */

    public boolean isConnectedGraph() {
        return topanal.isConnected();
    }

    /**
     * Returns <code>true</code>, if the bond is rotatable
     *
     * @param index index of the bond
     * @return bond is rotatable
     */

    public boolean isRotatableBond(int index) {
        return topanal.isRotatableBond(index);
    }

    /**
     * Returns the number of rings which contain the
     * given atom.
     *
     * @param index index of the atom
     * @return number of rings containing the given atom, or -1 for an invalid atom index
     */

    public int getRingCountOfAtom(int index) {
        index = getAtomIndex(index);
        if(index == -1)
            return -1;
        return ring.ringCountOfAtom(index);
    }

    /**
     * Returns the number of rings having the given size
     * in the molecule.
     *
     * @param size size of the rings
     * @return number of rings having the given size
     */

    public int getRingCount(int size) {
        return ring.ringCount(size);
    }

    /**
     * Returns the number of rings having the given size
     * in the molecule.
     * 
     * <br>
     * Same as {@link #getRingCount(int)}.
     *
     * @param size size of the rings
     * @return number of rings having the given size
     * @deprecated use <code>getRingCount(int)</code> instead
     * @see #getRingCount(int)
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getRingCountOfSize(int size) {
        return ring.ringCount(size);
    }

    /**
     * Returns the rings of the molecule.
     *
     * @return ring atoms in the molecule
     */

    public int[][] getRings() {
        return ring.rings();
    }

    /**
     * Returns the rings having the given size of the molecule.
     *
     * @param size size of the rings
     * @return rings having the given size
     */

    public int[][] getRings(int size) {
        return ring.rings(size);
    }

    /**
     * Returns the index of the bond between the two atoms.
     *
     * @param i1 index of the first end atom
     * @param i2 index of the second end atom
     * @return index of the bond between the two atoms
     */

    public int getBondIndex(int i1, int i2) {
        // The bond table comes from the molecule held by topanal. The indexes are zero-based atom
        // indexes, and -1 means the atoms are not bonded, as the callers in getResult check.
        BondTable btab = topanal.getMolecule().getBondTable();
        return btab.getBondIndex(i1,i2);
    }

    /**
     * Sets the method of aromaticity to be used in the
     * algorithms.
     *
     * @param aromatizationMethod method of aromaticity
     */
    public void setAromatizationMethod(int aromatizationMethod) {
        // A molecule that is already set is pushed through setMolecule again, so a method change
        // also applies to a molecule set earlier. Before any molecule is set, only the field is
        // stored.
        if(topanal.getMolecule() != null) {
            topanal.setMolecule(topanal.getMolecule(), aromatizationMethod);
        }
        if(ring.getMolecule() != null) {
            ring.setMolecule(ring.getMolecule(), aromatizationMethod);
        }
        // The field is updated last. setInputMolecule reads it for the next molecule.
        this.aromatizationMethod = aromatizationMethod;
    }

    // general = 2, basic = 1, loose = 3; unknown names are ignored
    private void setAromatizationMethod(String methodName) {
        // Names are matched ignoring case. Null selects general, so an absent "arom" parameter
        // always resets to 2.
        if(methodName == null || methodName.equalsIgnoreCase("general")) {
            setAromatizationMethod(2);
        } else if(methodName.equalsIgnoreCase("basic")) {
            setAromatizationMethod(1);
        } else if(methodName.equalsIgnoreCase("loose")) {
            setAromatizationMethod(3);
        }
    }


    /**
     * Returns the result for the selected type and atom index(initial index is
     * <code>0</code>).
     * <br>
     * Types are
     * <ol>
     *		<li><code>"atomcount"</code> number of atoms</li>
     *              <li><code>"aliphaticatomcount"</code> number of aliphatic atoms</li>
     *              <li><code>"aromaticatomcount"</code> number of aromatic atoms</li>
     *		<li><code>"bondcount"</code> number of bonds</li>
     *              <li><code>"aliphaticbondcount"</code> number of aliphatic bonds</li>
     * 		<li><code>"aromaticbondcount"</code> number of aromatic bonds</li>
     *		<li><code>"rotatablebondcount"</code> number of rotatable bonds</li>
     *		<li><code>"largestconjugatedsystemmol"</code> the input molecule with the largest conjugated system colored</li>
     *          <li><code>"largestconjugatedsystem"</code> the atoms of the largest conjugated system in the molecule as an int array</li>
     *          <li><code>"largestconjugatedsystemsize"</code> number of electron pairs in the largest conjugated system of the molecule</li>
     *		<li><code>"fragmentcount"</code> number of fragments</li>
     *		<li><code>"ringcount"</code> number of rings</li>
     *		<li><code>"aliphaticringcount"</code> number of aliphatic rings</li>
     *		<li><code>"aliphaticringcountofsize"</code> number of aliphatic rings having given size</li>
     *		<li><code>"aromaticringcount"</code> number of aromatic rings</li>
     *		<li><code>"aromaticringcountofsize"</code> number of aromatic rings having given size</li>
     *		<li><code>"heteroringcount"</code> number of hetero rings</li>
     *		<li><code>"heteroaliphaticringcount"</code> number of heteroaliphatic rings</li>
     *		<li><code>"heteroaromaticringcount"</code> number of heteroaromatic rings</li>
     *		<li><code>"carboringcount"</code> number of carbo rings</li>
     *		<li><code>"carboaliphaticringcount"</code> number of carboaliphatic rings</li>
     *		<li><code>"carboaromaticringcount"</code> number of carboaromatic rings</li>
     *		<li><code>"ringatomcount"</code> number of ring atoms</li>
     *		<li><code>"ringbondcount"</code> number of ring bonds</li>
     *		<li><code>"chainatomcount"</code> number of chain atoms</li>
     *		<li><code>"chainbondcount"</code> number of chain bonds</li>
     *		<li><code>"smallestringsize"</code> smallest ring size</li>
     *		<li><code>"largestringsize"</code> largest ring size</li>
     *		<li><code>"fusedringcount"</code> number of fused rings</li>
     *		<li><code>"fusedaliphaticringcount"</code> number of fused aliphatic rings</li>
     *		<li><code>"fusedaromaticringcount"</code> number of fused aromatic rings</li>
     *		<li><code>"ringsystemcount"</code> number of ring systems</li>
     *		<li><code>"largestringsystemsize"</code> largest ring system size</li>
     *		<li><code>"smallestringsystemsize"</code> smallest ring system size</li>
     *		<li><code>"asymmetricatomcount"</code> number of asymmetric atoms</li>
     *		<li><code>"chiralcentercount"</code> number of chiral centers</li>
     *		<li><code>"cyclomaticNumber"</code> Cyclomatic number</li>
     *		<li><code>"aromaticatom"</code> atom is part of an aromatic bond</li>
     *		<li><code>"chainatom"</code> atom is a chain atom</li>
     *		<li><code>"ringatom"</code> atom is a part of a ring</li>
     *		<li><code>"asymmetricatom"</code> atom is an asymmetric center</li>
     *		<li><code>"chiralcenter"</code> atom is a chiral center</li>
     *		<li><code>"largestatomringsize"</code> largest ring size of atom</li>
     *		<li><code>"smallestatomringsize"</code> smallest ring size of atom</li>
     *		<li><code>"shortestpath"</code> shortest path</li>
     *		<li><code>"connected"</code> atoms are connected</li>
     *              <li><code>"aliphaticatom"</code> the given atom is aliphatic</li>
     *              <li><code>"connectedgraph"</code> the molecule is a connected graph</li>
     *              <li><code>"bondtype"</code> the type of the given bond</li>
     *		<li><code>"distancecount"</code> number of atoms at the distance given second in <i>atoms</i> from the atom given first</li>
     *		<li><code>"distancedegree"</code> distance degree of the atom</li>
     *		<li><code>"eccentricity"</code> eccentricity of the atom</li>
     *              <li><code>"stericeffectindex"</code> the stericEffectIndex of the atom</li>
     *		<li><code>"plattindex"</code> Platt index</li>
     *		<li><code>"hararyindex"</code> Harary index</li>
     *		<li><code>"wienerindex"</code> Wiener index</li>
     *		<li><code>"hyperwienerindex"</code> hyper Wiener index</li>
     *		<li><code>"randicindex"</code> Randic index</li>
     *		<li><code>"balabanindex"</code> Balaban <i>J</i> index</li>
     *		<li><code>"wienerpolarity"</code> Wiener polarity</li>
     *		<li><code>"szegedindex"</code> Szeged index</li>
     * 		<li><code>"ringcountofatom"</code> number of rings containing the given atom</li>
     *		<li><code>"ringcountofsize"</code> number of rings with given size</li>
     *		<li><code>"ringsofsize"</code> rings with given size</li>
     *		<li><code>"ringsystemsofsize"</code> ring systems with given size</li>
     * </ol>
     * 
     * 
     * @param type type of result
     * @param index the index of the atom if needed
     * @return result of calculation
     * @throws PluginException
     * 
     *
     */

    public Object getResult(Object type, int index)
        throws PluginException {

        // Each type is matched ignoring case, so both the lowercased stored types and the
        // camel-case names resolve. A type not listed here ends in the "Unknown type" exception at
        // the end.
        String typestr = type.toString();
        if(typestr.equalsIgnoreCase("aliphaticAtom")) {
            return isAliphaticAtom(index);
        } else if(typestr.equalsIgnoreCase("aliphaticAtomCount")) {
            return getAliphaticAtomCount();
        } else if(typestr.equalsIgnoreCase("aliphaticBondCount")) {
            return getAliphaticBondCount();
        } else if(typestr.equalsIgnoreCase("aliphaticRingCount")) {
            return getAliphaticRingCount();
        } else if(typestr.equalsIgnoreCase("aliphaticRingCountOfSize")) {
        	// For the "OfSize" types the index argument may carry the ring size. See size() for
        	// which value wins.
        	index = size(index, size);
            return getAliphaticRingCount(index);
        } else if(typestr.equalsIgnoreCase("aliphaticRings")) {
            return getAliphaticRings();
        } else if(typestr.equalsIgnoreCase("aliphaticRingsOfSize")) {
        	index = size(index, size);
            return getAliphaticRings(index);
        } else if(typestr.equalsIgnoreCase("aromaticAtom")) {
            return isAromaticAtom(index);
        } else if(typestr.equalsIgnoreCase("aromaticAtomCount")) {
            return getAromaticAtomCount();
        } else if(typestr.equalsIgnoreCase("aromaticBondCount")) {
            return getAromaticBondCount();
        } else if(typestr.equalsIgnoreCase("aromaticRingCount")) {
            return getAromaticRingCount();
        } else if(typestr.equalsIgnoreCase("aromaticRingCountOfSize")) {
        	index = size(index, size);
            return getAromaticRingCount(index);
        } else if(typestr.equalsIgnoreCase("aromaticRings")) {
            return getAromaticRings();
        } else if(typestr.equalsIgnoreCase("aromaticRingsOfSize")) {
        	index = size(index, size);
            return getAromaticRings(index);
        } else if(typestr.equalsIgnoreCase("asymmetricAtom")) {
            return isAsymmetricAtom(index);
        } else if(typestr.equalsIgnoreCase("asymmetricAtomCount")) {
            return getAsymmetricAtomCount();
        } else if(typestr.equalsIgnoreCase("asymmetricAtoms")) {
            return getAsymmetricAtoms();
        } else if(typestr.equalsIgnoreCase("atomCount")) {
            return getAllAtomCount();
        } else if(typestr.equalsIgnoreCase("balabanIndex")) {
            return getBalabanIndex();
        } else if(typestr.equalsIgnoreCase("bondCount")) {
            return getBondCount();
        } else if(typestr.equalsIgnoreCase("bondType")) {
            // Bond-level types use the atom pair from the "atoms" parameter, not the index
            // argument. The index is overwritten with the bond index.
            if(atom1 >= 0 && atom2 >= 0) {
            	index = getBondIndex(atom1,atom2);
                // Atoms that are not bonded give -1 for bondType, while the boolean bond types
                // give FALSE.
                if(index == -1)
                    return -1;
                return getBondType(index);
            } else {
                throw new PluginException("Bond atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
        } else if(typestr.equalsIgnoreCase("carboAliphaticRingCount")) {
            return getCarboaliphaticRingCount();
        } else if(typestr.equalsIgnoreCase("carboAromaticRingCount")) {
            return getCarboaromaticRingCount();
        } else if(typestr.equalsIgnoreCase("carboRingCount")) {
            return getCarboRingCount();
        } else if(typestr.equalsIgnoreCase("carboRingCountOfSize")) {
        	index = size(index, size);
            return getCarboRingCount(index);
        } else if(typestr.equalsIgnoreCase("carboRings")) {
            return getCarboRings();
        } else if(typestr.equalsIgnoreCase("carboRingsOfSize")) {
        	index = size(index, size);
            return getCarboRings(index);
        } else if(typestr.equalsIgnoreCase("chainAtom")) {
            return isChainAtom(index);
        } else if(typestr.equalsIgnoreCase("chainAtomCount")) {
            return getChainAtomCount();
        } else if(typestr.equalsIgnoreCase("chainBond")) {
            if(atom1 >= 0 && atom2 >= 0) {
            	index = getBondIndex(atom1,atom2);
                if(index == -1)
                    return Boolean.FALSE;
                return isChainBond(index);
            } else {
                throw new PluginException("Bond atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
        } else if(typestr.equalsIgnoreCase("chainBondCount")) {
            return getChainBondCount();
        } else if(typestr.equalsIgnoreCase("chiralCenter")) {
            return isChiralCenter(index);
        } else if(typestr.equalsIgnoreCase("chiralCenterCount")) {
            return getChiralCenterCount();
        } else if(typestr.equalsIgnoreCase("chiralCenters")) {
            return getChiralCenters();
        } else if(typestr.equalsIgnoreCase("connected")) {
            if(atom1 >= 0 && atom2 >= 0) {
                // The stored pair is passed on here, not the index argument.
                return isConnected(atom1, atom2);
            } else {
                throw new PluginException("Atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
        } else if(typestr.equalsIgnoreCase("connectedGraph")) {
            return isConnectedGraph();
        } else if(typestr.equalsIgnoreCase("cyclomaticNumber")) {
            return getCyclomaticNumber();
        } else if(typestr.equalsIgnoreCase("distanceCount")) {
            if(atom1 >= 0) {
                // The "atoms" pair gives the atom and then the distance, which setAtoms stores
                // less one in atom2, so "3-0" counts the atoms at distance 0 from atom 3.
                return getDistanceCount(atom1, atom2 + 1);
            } else {
                throw new PluginException("Atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
        } else if(typestr.equalsIgnoreCase("distanceDegree")) {
            return getDistanceDegree(index);
        } else if(typestr.equalsIgnoreCase("eccentricity")) {
            return getEccentricity(index);
        } else if(typestr.equalsIgnoreCase("fragmentCount")) {
            return getFragmentCount();
        } else if(typestr.equalsIgnoreCase("fsp3")) {
            return getFsp3();
        } else if(typestr.equalsIgnoreCase("fusedAliphaticRingCount")) {
            return getFusedAliphaticRingCount();
        } else if(typestr.equalsIgnoreCase("fusedAliphaticRingCountOfSize")) {
        	index = size(index, size);
            return getFusedAliphaticRingCount(index);
        } else if(typestr.equalsIgnoreCase("fusedAliphaticRings")) {
            return getFusedAliphaticRings();
        } else if(typestr.equalsIgnoreCase("fusedAliphaticRingsOfSize")) {
	    	index = size(index, size);
            return getFusedAliphaticRings(index);
        } else if(typestr.equalsIgnoreCase("fusedAromaticRingCount")) {
            return getFusedAromaticRingCount();
        } else if(typestr.equalsIgnoreCase("fusedAromaticRingCountOfSize")) {
	    	index = size(index, size);
            return getFusedAromaticRingCount(index);
        } else if(typestr.equalsIgnoreCase("fusedAromaticRings")) {
            return getFusedAromaticRings();
        } else if(typestr.equalsIgnoreCase("fusedAromaticRingsOfSize")) {
	    	index = size(index, size);
            return getFusedAromaticRings(index);
        } else if(typestr.equalsIgnoreCase("fusedRingCount")) {
            return getFusedRingCount();
        } else if(typestr.equalsIgnoreCase("hararyIndex")) {
            return getHararyIndex();
        } else if(typestr.equalsIgnoreCase("heteroaliphaticRingCount")) {
            return getHeteroaliphaticRingCount();
        } else if(typestr.equalsIgnoreCase("heteroaliphaticRingCountOfSize")) {
           	index = size(index, size);
            return getHeteroaliphaticRingCount(index);
        } else if(typestr.equalsIgnoreCase("heteroaliphaticRings")) {
            return getHeteroaliphaticRings();
        } else if(typestr.equalsIgnoreCase("heteroaliphaticRingsOfSize")) {
            index = size(index, size);
            return getHeteroaliphaticRings(index);
        } else if(typestr.equalsIgnoreCase("heteroaromaticRingCount")) {
            return getHeteroaromaticRingCount();
        } else if(typestr.equalsIgnoreCase("heteroaromaticRingCountOfSize")) {
           	index = size(index, size);
            return getHeteroaromaticRingCount(index);
        } else if(typestr.equalsIgnoreCase("heteroaromaticRings")) {
            return getHeteroaromaticRings();
        } else if(typestr.equalsIgnoreCase("heteroaromaticRingsOfSize")) {
           	index = size(index, size);
            return getHeteroaromaticRings(index);
        } else if(typestr.equalsIgnoreCase("heteroRingCount")) {
            return getHeteroRingCount();
        } else if(typestr.equalsIgnoreCase("heteroRingCountOfSize")) {
           	index = size(index, size);
            return getHeteroRingCount(index);
        } else if(typestr.equalsIgnoreCase("heteroRings")) {
            return getHeteroRings();
        } else if(typestr.equalsIgnoreCase("heteroRingsOfSize")) {
           	index = size(index, size);
            return getHeteroRings(index);
        } else if(typestr.equalsIgnoreCase("hyperWienerIndex")) {
            return getHyperWienerIndex();
        } else if(typestr.equalsIgnoreCase("largestAtomRingSize")) {
            // This type is named largestAtomRingSize, not "largestringsizeofatom". getResultDomain
            // uses the same spelling to mark it as per-atom.
            return getLargestRingSizeOfAtom(index);
        } else if(typestr.equalsIgnoreCase("largestRing")) {
            return getLargestRing();
        } else if(typestr.equalsIgnoreCase("largestRingSize")) {
            return getLargestRingSize();
        } else if(typestr.equalsIgnoreCase("largestRingSystem")) {
            return getLargestRingSystem();
        } else if(typestr.equalsIgnoreCase("largestRingSystemSize")) {
            return getLargestRingSystemSize();
        } else if(typestr.equalsIgnoreCase("largestConjugatedSystemMol")) {
            return getColoredLargestConjugatedSystem();
        } else if(typestr.equalsIgnoreCase("largestConjugatedSystem")) {
            return getLargestConjugatedSystem();
        } else if(typestr.equalsIgnoreCase("largestConjugatedSystemSize")) {
            return getLargestConjugatedSystemSize();
        } else if(typestr.equalsIgnoreCase("plattIndex")) {
            return getPlattIndex();
        } else if(typestr.equalsIgnoreCase("randicIndex")) {
            return getRandicIndex();
        } else if(typestr.equalsIgnoreCase("ringAtom")) {
            return isRingAtom(index);
        } else if(typestr.equalsIgnoreCase("ringAtomCount")) {
            return getRingAtomCount();
        } else if(typestr.equalsIgnoreCase("ringBond")) {
            if(atom1 >= 0 && atom2 >= 0) {
	    		index = getBondIndex(atom1,atom2);
                if(index == -1)
                    return Boolean.FALSE;
                return isRingBond(index);
            } else {
                throw new PluginException("Bond atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
        } else if(typestr.equalsIgnoreCase("ringBondCount")) {
            return getRingBondCount();
        } else if(typestr.equalsIgnoreCase("ringCount")) {
            return getRingCount();
        } else if(typestr.equalsIgnoreCase("ringCountOfAtom")) {
            return getRingCountOfAtom(index);
        } else if(typestr.equalsIgnoreCase("ringCountOfSize")) {
        	index = size(index, size);
            return getRingCount(index);
        } else if(typestr.equalsIgnoreCase("rings")) {
            return getRings();
        } else if(typestr.equalsIgnoreCase("ringsOfSize")) {
        	index = size(index, size);
            return getRings(index);
        } else if(typestr.equalsIgnoreCase("ringSystemCount")) {
            return getRingSystemCount();
        } else if(typestr.equalsIgnoreCase("ringSystemCountOfSize")) {
            index = size(index, size);
            return getRingSystemCount(index);
        } else if(typestr.equalsIgnoreCase("ringSystems")) {
            return getRingSystems();
        } else if(typestr.equalsIgnoreCase("ringSystemsOfSize")) {
            index = size(index, size);
            return getRingSystems(index);
        } else if(typestr.equalsIgnoreCase("rotatableBond")) {
            if(atom1 >= 0 && atom2 >= 0) {
	    		index = getBondIndex(atom1,atom2);
                if(index == -1)
                    return Boolean.FALSE;
                return isRotatableBond(index);
            } else {
                throw new PluginException("Bond atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
        } else if(typestr.equalsIgnoreCase("rotatableBondCount")) {
            return getRotatableBondCount();
        } else if(typestr.equalsIgnoreCase("shortestpath")) {
            if(atom1 >= 0 && atom2 >= 0) {
                // Shortest path is molecule-level in getResultDomain, so it is computed once from
                // the atom pair and not per atom.
                return getShortestPath(atom1, atom2);
            } else {
                throw new PluginException("Atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
        } else if(typestr.equalsIgnoreCase("smallestAtomRingSize")) {
            return getSmallestRingSizeOfAtom(index);
        } else if(typestr.equalsIgnoreCase("smallestRing")) {
            return getSmallestRing();
        } else if(typestr.equalsIgnoreCase("smallestRingSize")) {
            return getSmallestRingSize();
        } else if(typestr.equalsIgnoreCase("smallestRingSystem")) {
            return getSmallestRingSystem();
        } else if(typestr.equalsIgnoreCase("smallestringsystemsize")) {
            return getSmallestRingSystemSize();
        } else if(typestr.equalsIgnoreCase("stereoDoubleBondCount")) {
            return getStereoDoubleBondCount();
        } else if(typestr.equalsIgnoreCase("stericEffectIndex")) {
            return getStericEffectIndex(index);
        } else if(typestr.equalsIgnoreCase("szegedIndex")) {
            return getSzegedIndex();
        } else if(typestr.equalsIgnoreCase("wienerIndex")) {
            return getWienerIndex();
        } else if(typestr.equalsIgnoreCase("wienerPolarity")) {
            return getWienerPolarity();
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }


    // a nonzero index is used as ring size when no size parameter is set
    private int size(int index, int size) throws PluginException {
    	// A nonzero index is used as the size only when no size parameter was given. index=6,
    	// size=0 gives 6. index=6, size=5 gives 5. index=0, size=0 gives 0.
    	if(index != 0 && size == 0) {
    		size = index;
    	}
		// Only negative sizes are rejected. 0 is passed on to the ring helper.
		if(size < 0) {
			throw new PluginException("Invalid ring size: "+size);
		}
		return size;
    }

    
    /**
     * Returns the result for the selected type. This method can be used e.g. to
     * calculate the length of shortest path between the two given atoms.
     *
     * @deprecated use {@link #setParameters(java.util.Properties) }
     * 
     * @param type type of result
     * @param arg atoms of the calculation
     * @return result of calculation
     * @throws PluginException
     *
     */

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object getResult(Object type, String arg)
        throws PluginException {

            // The atom pair is stored in the fields, so it stays in effect for later getResult
            // calls too. Index 0 is passed because the pair, not the index, drives the atom-pair
            // types.
            setAtoms(arg);
            if(atom1 >= 0 && atom2 >= 0) {
                return  getResult(type, 0);
            } else {
                throw new PluginException("Atoms are not set:\natom1=" + atom1 + ", atom2=" + atom2);
            }
    }

    /**
     * Returns the String value of the result for the given
     * type and atom index(initial index is <code>0</code>).
     * Integer arrays are represented as values separated by semicolons.
     * 
     * @see #getResult(java.lang.Object, int)
     *
     * @param type type of result
     * @param index index of the atom if needed
     * @param result result of the calculation
     * @return String value of result
     * @throws PluginException
     *
     */

    public String getResultAsString(Object type, int index, Object result)
        throws PluginException {

        // A null result prints as an empty string, not "null".
        if(result == null) {
            return "";
        }
        if(result instanceof Integer) {
            // Integer.MAX_VALUE marks an unbounded value, such as a path between disconnected
            // atoms, and is printed through format as infinity. Other Integers fall through to
            // toString below.
            if (((Integer)result).intValue() == Integer.MAX_VALUE) { // Integer.MAX_VALUE stands for infinity
                return format(Double.POSITIVE_INFINITY);
            }
        } else if(result instanceof Double) {
            // Doubles go through format so the "precision" parameter applies.
            double x = ((Double)result).doubleValue();
            return format(x);
        } else if(result instanceof int[]) {
            // An int[] prints as "1;4;7", and an empty array prints as "". int[][] results are not
            // caught here and fall through to toString.
            StringBuilder builder = new StringBuilder();
            int[] values = (int[])result;
            for(int i=0; i < values.length; ++i) {
                if(i > 0) {
                    builder.append(";");
                }
                builder.append(values[i]);
            }
            return new String(builder);
        }
        return result.toString();
    }

    /**
     * Returns the number of values for a given result type.
     * 
     * @param type result type
     * @return number of values that the result contains
     */

    @Override
    public int getResultCount(Object type) {
        // Per-atom types yield one value per atom, while molecule-level types yield one.
        return (getResultDomain(type) == 1) ? getAtomCount(): 1;
    }

    /**
     * Returns the domain of the result for a property type.
     * 
     * @param type type of property
     * @return result domain: 1 for atom results, 2 for molecule results
     */

    public int getResultDomain(Object type) {
        // 1 marks per-atom types, which take the index argument as an atom, and 2 marks everything
        // else. Every per-atom type in getResult must be listed here, or it is computed only once
        // with index 0.
        String typestr = type.toString();
        if(typestr.equalsIgnoreCase("aromaticAtom") ||
	   typestr.equalsIgnoreCase("aliphaticAtom") ||
	   typestr.equalsIgnoreCase("chainAtom") ||
	   typestr.equalsIgnoreCase("ringAtom") ||
	   typestr.equalsIgnoreCase("asymmetricAtom") ||
	   typestr.equalsIgnoreCase("chiralCenter") ||
	   typestr.equalsIgnoreCase("largestAtomRingSize") ||
	   typestr.equalsIgnoreCase("smallestAtomRingSize") ||
	   typestr.equalsIgnoreCase("distanceDegree") ||
	   typestr.equalsIgnoreCase("eccentricity") ||
	   typestr.equalsIgnoreCase("ringcountofatom") ||
	   typestr.equalsIgnoreCase("stericEffectIndex")) {

	    return 1;
	} else {
	    return 2;
	}
    }


    /**
     *  Returns the result types supported by this plugin.
     * {@link #getResult(java.lang.Object, int)} for descriptions of types.
     *
     * @return result types
     */

    public Object[] getResultTypes() {
        // The live array is returned, so a change by the caller alters the types this plugin uses.
        return types;
    }

    /**
     * Returns a user-friendly type string.
     *
     * @param type the type of the result {@link #getResultTypes}
     * @return String representation of the type
     *
     */

    public String getTypeString(Object type) {
        // Lowercasing first lets stored types, always lowercase after setParameters, and
        // camel-case names both match. Unlisted types are returned as given.
        String typestr = type.toString().toLowerCase();
        if(typestr.equals("atomcount")) {
            return "Atom count";
        } else if(typestr.equals("aliphaticatomcount")) {
            return "Aliphatic atom count";
        } else if(typestr.equals("aromaticatomcount")) {
            return "Aromatic atom count";
        } else if(typestr.equals("bondcount")) {
            return "Bond count";
        } else if(typestr.equals("aliphaticbondcount")) {
            return "Aliphatic bond count";
        } else if(typestr.equals("aromaticbondcount")) {
            return "Aromatic bond count";
        } else if(typestr.equals("rotatablebondcount")) {
            return "Rotatable bond count";
        } else if(typestr.equals("fragmentcount")) {
            return "Fragment count";
        } else if(typestr.equals("ringcount")) {
            return "Ring count";
        } else if(typestr.equals("aliphaticringcount")) {
            return "Aliphatic ring count";
        } else if(typestr.equals("aliphaticringcountofsize")) {
            return "Aliphatic ring count of size";
        } else if(typestr.equals("aromaticringcount")) {
            return "Aromatic ring count";
        } else if(typestr.equals("aromaticringcountofsize")) {
            return "Aromatic ring count of size";
        } else if(typestr.equals("heteroringcount")) {
            return "Hetero ring count";
        } else if(typestr.equals("heteroaliphaticringcount")) {
            return "Heteroaliphatic ring count";
        } else if(typestr.equals("heteroaromaticringcount")) {
            return "Heteroaromatic ring count";
        } else if(typestr.equals("carboringcount")) {
            return "Carbo ring count";
        } else if(typestr.equals("carboaliphaticringcount")) {
            return "Carboaliphatic ring count";
        } else if(typestr.equals("carboaromaticringcount")) {
            return "Carboaromatic ring count";
        } else if(typestr.equals("ringatomcount")) {
            return "Ring atom count";
        } else if(typestr.equals("ringbondcount")) {
            return "Ring bond count";
        } else if(typestr.equals("chainatomcount")) {
            return "Chain atom count";
        } else if(typestr.equals("chainbondcount")) {
            return "Chain bond count";
        } else if(typestr.equals("smallestringsize")) {
            return "Smallest ring size";
        } else if(typestr.equals("largestringsize")) {
            return "Largest ring size";
        } else if(typestr.equals("fusedringcount")) {
            return "Fused ring count";
        } else if(typestr.equals("fusedaliphaticringcount")) {
            return "Fused aliphatic ring count";
        } else if(typestr.equals("fusedaromaticringcount")) {
            return "Fused aromatic ring count";
        } else if(typestr.equals("ringsystemcount")) {
            return "Ring system count";
        } else if(typestr.equals("ringsystemcountofsize")) {
            return "Ring system count of size";
        } else if(typestr.equals("largestringsystemsize")) {
            return "Largest ring system size";
        } else if(typestr.equals("smallestringsystemsize")) {
            return "Smallest ring system size";
        } else if(typestr.equals("asymmetricatomcount")) {
            return "Asymmetric atom count";
        } else if(typestr.equals("asymmetricatoms")) {
            return "Asymmetric atoms";
        } else if(typestr.equals("chiralcentercount")) {
            return "Chiral center count";
        } else if(typestr.equals("chiralcenters")) {
            return "Chiral centers";
        } else if(typestr.equals("stereodoublebondcount")) {
            return "Stereo double bond count";
        } else if(typestr.equals("cyclomaticnumber")) {
            return "Cyclomatic number";
        } else if(typestr.equals("aromaticatom")) {
            return "Aromatic atom";
        } else if(typestr.equals("chainatom")) {
            return "Chain atom";
        } else if(typestr.equals("ringatom")) {
            return "Ring atom";
        } else if(typestr.equals("asymmetricatom")) {
            return "Asymmetric atom";
        } else if(typestr.equals("chiralcenter")) {
            return "Chiral center";
        } else if(typestr.equals("plattindex")) {
            return "Platt index";
        } else if(typestr.equals("randicindex")) {
            return "Randic index";
        } else if(typestr.equals("balabanindex")) {
            return "Balaban index";
        } else if(typestr.equals("distancedegree")) {
            return "Distance degree";
        } else if(typestr.equals("eccentricity")) {
            return "Eccentricity";
        } else if(typestr.equals("hararyindex")) {
            return "Harary index";
        } else if(typestr.equals("hyperwienerindex")) {
            return "Hyper wiener index";
        } else if(typestr.equals("szegedindex")) {
            return "Szeged index";
        } else if(typestr.equals("wienerindex")) {
            return "Wiener index";
        } else if(typestr.equals("wienerpolarity")) {
            return "Wiener polarity";
        } else if(typestr.equals("stericeffectindex")) {
            return "Steric effect index";
        } else if(typestr.equals("smallestatomringsize")) {
            return "Smallest ring size of atom";
        } else if(typestr.equals("largestatomringsize")) {
            return "Largest ring size of atom";
        } else if(typestr.equals("shortestpath")) {
            return "Shortest path";
        } else if(typestr.equals("connected")) {
            return "Connected";
        } else if(typestr.equals("aliphaticatom")) {
            return "Aliphatic atom";
        } else if(typestr.equals("connectedgraph")) {
            return "Connected graph";
        } else if(typestr.equals("bondtype")) {
            return "Bond type";
        } else if(typestr.equals("distancecount")) {
            return "Distance count";
        } else if(typestr.equals("chainbond")) {
            return "Chain bond";
        } else if(typestr.equals("ringbond")) {
            return "Ring bond";
        } else if(typestr.equals("rotatablebond")) {
            return "Rotatable bond";
        } else if(typestr.equals("ringcountofsize")) {
            return "Ring count of size";
        } else if(typestr.equals("ringcountofatom")) {
            return "Ring count of atom";
        } else return type.toString();
    }

    /**
     * Runs the calculations based on the given parameters.
     * 
     * @see #setParameters(java.util.Properties)
     * 
     * @return always returns <code>true</code>
     * @throws PluginException
     */

    public boolean run()
        throws PluginException {

        // No work is done here. Every result is computed on demand in getResult from the helpers
        // prepared in setInputMolecule.
        return true;
    }

    /**
     * Returns the input molecule with the molecule-level calculation
     * results stored as properties.
     *
     * @return input molecule with the results, or <code>null</code> if there are none
     * @throws PluginException
     */

    public Molecule getResultMolecule()
        throws PluginException {

        // Only molecule-level types are stored, each as a property named by the type string.
        // Per-atom types are left for getResultMolecules.
        Molecule mol = getDisplayMolecule();
        for(int t = 0; t < types.length; ++t) {
            Object type = types[t];
            if(getResultDomain(type) == 2) {
                Object result = getResult(type, 0);
                mol.setProperty(type.toString(), getResultAsString(type, 0, result));
            }
        }
        // null means no property was set, and getResultMolecules then omits the molecule.
        return mol.getPropertyCount() > 0 ? mol : null;
    }

    /**
     * Returns an array containing the input molecule with the molecule-level
     * results, plus one molecule for each atom-level result type with the
     * results stored as atom extra labels.
     *
     * @return molecules with the results, or <code>null</code> if there are none
     * @throws PluginException
     */

    public Molecule[] getResultMolecules()
        throws PluginException {

        // The molecule-level result comes first, followed by one molecule per per-atom type, in
        // the order of types.
        ArrayList list = new ArrayList();
        Molecule mol = getResultMolecule();
        if(mol != null) {
            list.add(mol);
        }
        for(int t = 0; t < types.length; ++t) {
            Object type = types[t];
            if(getResultDomain(type) == 1) {
                // A fresh display molecule is fetched for each per-atom type so that the extra
                // labels of different types do not overwrite each other.
                mol = getDisplayMolecule();

                // The empty property only records which type the atom labels belong to.
                mol.setProperty(type.toString(), "");
                // Each atom gets its own result as a label. The index passed is the atom's
                // zero-based position in the display molecule.
                for(int i = mol.getAtomCount()-1; i >= 0; --i) {
                    Object result = getResult(type, i);
                    String label = getResultAsString(type, i, result);
                    mol.getAtom(i).setExtraLabel(label);
                }

                list.add(mol);
            }
        }
        // null, rather than an empty array, signals that there was nothing to show.
        if(list.isEmpty()) {
            return null;
        }
        Molecule[] mols = new Molecule[list.size()];
        list.toArray(mols);

        return mols;
    }

    /**
     * Returns the remark, when no calculation type is selected in the options dialog.
     * 
     * @return remark string when no type selected for the plugin
     *         otherwise <code>null</code>
     */

    public String getRemark() {
        // The types array can be empty when the type parameters contained only separators.
        return (types == null || types.length == 0) ? NO_TYPE_SELECTED_REMARK : null;
    }

    @Override
    public void standardize(Molecule mol) {
	// S-groups are ungrouped before calculation so that counts and indexes refer to the expanded
	// atoms.
	mol.ungroupSgroups();
    }

}
