package beldetia.marvin.calculations;

import beldetia.calculations.Tautomerization;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.EnumTools;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolExporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This plugin enumerates the tautomers of a molecule.
 */

@PublicApi
public final class TautomerizationPlugin extends CalculatorPlugin {

	private final Tautomerization tautomerization;

	private class ResultIterator implements Iterator<Object> {

		private int currentCount = 0;

		@Override
		public boolean hasNext() {
			return currentCount < getStructureCount();
		}

		@Override
		public Object next() {
			if (hasNext()) {
				Molecule structure = getStructure(currentCount);
				MDocument doc = getDocument(structure);
                // In distribution mode the percentage is written as a property under the
                // configured tag on every emitted structure.
                if (dominantTautomerDistributionCalculation) {
                    structure.setProperty(dominantTautomerDistributionTag, format(getDominantTautomerDistribution(currentCount)));
                }
				currentCount++;
				return doc;
			}
			return null;
		}

		@Override
		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Element removal is not supported.");
		}
	}


	private class ResultSource extends PluginMDocSource {

		ResultSource(Iterator<?> iterator, int maxCount) {
			super((Iterator<Object>) iterator, maxCount);
		}

		@Override
		public String getDocLabel(int k, MDocument doc) {
			if (!dominantTautomerDistributionCalculation) {
				return String.valueOf(k + 1);
			}
			// Labels are 1-based. For example, k=0 gives "Tautomer: 1".
			return "Tautomer: " + String.valueOf(k + 1) + "  Distribution: " + format(getDominantTautomerDistribution(k)) + " %";
		}
	}

	private Molecule inputMol = null, canonicTautomer = null, standardTautomer = null;
	private boolean canonicTautomerCalculation = false;
	private boolean standardTautomerCalculation = false;
	private Molecule genericTautomer = null;
	private boolean genericTautomerCalculation = false;
	private final boolean normalGenericTautomerCalculation=false;
	private Molecule majorTautomer = null;
	private boolean majorTautomerCalculation = false;
	private boolean dominantTautomerDistributionCalculation = false;
	private Set<CalculatorTag> tags = null;
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	private boolean modifyInputStructure = false;
	private static final String WARNING = "No multiple structures.";
	private static final String[] TYPE_RANGE = {"structure", "structures", "count"};
	private Object[] types = {"structure"};
	private boolean single = false;
	private boolean criticalError = false;
    private String dominantTautomerDistributionTag;
	private boolean partialNeutralization = false, isSingleBonded = false, keepExpHOfTauDistr = true;

	private int heavyAtomLimit = Integer.MAX_VALUE;

	/**
	 * Creates a molecule tautomerization plugin instance.
	 */
	public TautomerizationPlugin() {
		tautomerization = new Tautomerization();
		tautomerization.setResonantCalc(false);
	}

	public String getProductName() {
		return "Isomers Plugin Group";
	}

	/**
	 * Checks whether the molecule has tautomers.
	 * @param mol the molecule to check
	 * @return true, if origMolecule has alternative sets of bonds or atoms
	 */
	public static boolean hasTautomers(Molecule mol) {
		return Tautomerization.isTautomerAble(mol);
	}

	/**
	 * Gets whether the calculation of the result of 
	 * multiple fragment molecules is enabled.
	 * @return true by default, false if parameter single has been set to true.
	 */
	@Override
	public boolean handlesMultiFragmentMolecules() {
		return !single;
	}

	/**
	 * Sets a progress monitor.
	 * It is used for Tautomerization parameter setting. 
	 * @param pmon progress monitor
	 */
	public void setProgressMonitor(MProgressMonitor pmon) {
		tautomerization.setProgressMonitor(pmon);
	}

	/**
	 * Whether the deprecation warning of the <code>rational</code> option is printed;
	 * cleared after the first call of setParameters.
	 */
	public static boolean warningMsgOn = true;
	
	/**
	 * Sets the calculation parameters.
	 * <p/>
	 * Valid parameter keys and values are:<p/>
	 * <ul CLASS="PlainList">
	 * <li><code>single</code> - a boolean specifying whether to use only the
	 * largest fragment in the molecule<br/>
	 * Possible values: <code>true</code> or <code>false</code>
	 * (default: <code>false</code>)
	 * <li><code>type</code> - the type of the result.<br/>
	 * Possible values are:
	 * <code>structure</code>, <code>structures</code> and <code>count</code>
	 * (default: <code>structure</code>)
	 * <li><code>precision</code> - the precision of the floating point output values.<br/>
	 * Possible values: <code>integer</code>, <code>1</code>, <code>2</code>, ...
	 * <li><code>symfilter</code> - whether symmetry filtering is used (default: <code>true</code>)
	 * <li><code>considerpH</code> - if <code>false</code>, the pH value is ignored.
	 * <li><code>pH</code> - the pH value.
	 * <li><code>max</code> - the maximum number of generated tautomers.
	 * <li><code>canonical</code> - specifies whether to generate the canonical tautomer.
	 * <li><code>generic</code> - specifies whether to generate the generic tautomer.
	 * <li><code>normal</code> - specifies whether to use the normal mode of tautomer generation.
	 * <li><code>major</code> - specifies that only the major tautomer should be retained
	 * in the result.
	 * <li><code>moststable</code> - instead of <code>major</code>.
	 * <li><code>dominants</code> - if only the dominant tautomers should be used in the result.
	 * <li><code>standard</code> - if standard tautomer of given compound should be calculated.
	 * <li><code>distribution</code> - if distribution values of dominant tautomer forms should be calculated.
	 * <br/>
	 * Possible values: <code>true</code> or <code>false</code>
	 * (default: <code>false</code>)
	 * <li><code>tag</code> - the tag under which the distributions of dominant tautomers are written
	 * (default: <code>TAUTOMER_DISTRIBUTION</code>)
	 * <li><code>rational</code> - <strong>deprecated</strong> option. Use <code>normal</code> instead.
	 * <li><code>calctype</code> - calculation type of a component. Possible values are:
	 *      <code>alltautomers</code>, <code>canonical</code>, <code>standard</code>, <code>generic</code>,
	 * <code>major</code>, <code>moststable</code>, <code>dominants</code> and <code>distribution</code>
	 * <li><code>pathlength</code> - maximum path length of 1,3-shifting (and chained 1,3-shifting)
	 * tautomerization (default: <code>4</code>).
	 * <li><code>protectaromaticity</code>, <code>protectcharge</code>, <code>excludeantiaroma</code>,
	 * <code>protectdoublebondstereo</code>, <code>protectalltetrahedralcenters</code>,
	 * <code>protectlabeledtetrahedralcenters</code>, <code>protectestergroups</code>,
	 * <code>ring</code> - boolean options of the tautomerization.
	 * </ul>
	 *
	 * @param params the input parameters
	 * @throws PluginException additional invalid parameter or parameter value
	 */
	@Override
	public void setParameters(Properties params) throws PluginException {
		// Any value other than "true", including a missing one, means false. The same rule applies
		// to the boolean options below.
		single = "true".equalsIgnoreCase(params.getProperty("single"));

        String chtypes = params.getProperty("type");
        if (chtypes != null) {
            StringTokenizer tokenizer = new StringTokenizer(chtypes, ",");
            // Each comma-separated token must be one of TYPE_RANGE, checked in order. An empty
            // "type" string gives a zero-length types array.
            types = new Object[tokenizer.countTokens()];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                final String token = tokenizer.nextToken();
                checkType(token, TYPE_RANGE);
                types[i++] = token;
            }
        }
		setDoublePrecision(params.getProperty("precision"));
		boolean symfilter = !"false".equalsIgnoreCase(params.getProperty("symfilter", "true"));
		setSymmetryFiltering(symfilter);

		double pH = Double.NaN;
		// Either spelling of the key set to "false" turns pH off. The pH stays NaN when pH is off
		// or when no value is given.
		boolean considerpH = !"false".equalsIgnoreCase(params.getProperty("considerpH")) &&
			!"false".equalsIgnoreCase(params.getProperty("considerph"));
		if (considerpH) {
			String pHstr = params.getProperty("pH");
			if (pHstr==null || pHstr.isEmpty()) {
				pHstr = params.getProperty("ph");
			}
			if (pHstr!= null && pHstr.length()>0) {
				// A non-numeric pH makes Double.parseDouble throw NumberFormatException, which is
				// not a PluginException.
				pH = Double.parseDouble(pHstr);
			}
		}
		setpH(pH);

		// A non-integer "max" or "pathlength" throws NumberFormatException.
		setMaxStructureCount(Integer.parseInt(params.getProperty("max", "1000")));

		String calctype = params.getProperty("calctype", "alltautomers");
		boolean canonical = "true".equalsIgnoreCase(params.getProperty("canonical")) ||
			calctype.equalsIgnoreCase("canonical");
		setTakeCanonicalForm(canonical);
		boolean generic = "true".equalsIgnoreCase(params.getProperty("generic")) ||
			calctype.equalsIgnoreCase("generic");
		setTakeGenericTautomer(generic);
		
		boolean moststable = "true".equalsIgnoreCase(params.getProperty("moststable")) ||
			calctype.equalsIgnoreCase("moststable");
		boolean major = "true".equalsIgnoreCase(params.getProperty("major")) ||
			calctype.equalsIgnoreCase("major");
		setTakeMajorTautomer(major || moststable);

		boolean rational = "true".equalsIgnoreCase(params.getProperty("rational"));
		if (rational && warningMsgOn) {
			System.err.println("Tautomers: Rational option is deprecated! " +
				"Use 'normal' option instead.");
		}
		boolean normal = "true".equalsIgnoreCase(params.getProperty("normal"));
		// With generic on, "normal" switches the generic tautomer to normal mode. Otherwise it
		// sets the general normal generation mode.
		if (rational || normal) {
			if (generic) {
				setTakeGenericTautomer(true, true);
			} else {
				setNormalTautomerGenerationMode(true);
			}
		}
		boolean takeDominantTautomers = "true".equalsIgnoreCase(params.getProperty("dominants")) ||
			calctype.equalsIgnoreCase("dominants");
		setTakeDominantTautomers(takeDominantTautomers);
		
        boolean takeStandardTautomers = "true".equalsIgnoreCase(params.getProperty("standard")) ||
			calctype.equalsIgnoreCase("standard");
		setTakeStandardForm(takeStandardTautomers);
        
		boolean calculateDominantTautomerDistribution = "true".equalsIgnoreCase(params.getProperty("distribution")) ||
			calctype.equalsIgnoreCase("distribution");
		setDominantTautomerDistributionCalculation(calculateDominantTautomerDistribution);
        
		dominantTautomerDistributionTag = params.getProperty("tag", "TAUTOMER_DISTRIBUTION");
		
		setMaximumTautomerizationPathLength( Integer.parseInt(params.getProperty("pathlength", "4")));
	    
		// Aromaticity, charge, anti-aromatic exclusion and ester protection default to on. The
		// stereo protections and ring-chain default to off.
		setProtectAromaticity("true".equalsIgnoreCase(params.getProperty("protectaromaticity", "true")));
		setProtectCharge("true".equalsIgnoreCase(params.getProperty("protectcharge", "true")));
		setExcludeAntiAromaticCompounds("true".equalsIgnoreCase(params.getProperty("excludeantiaroma", "true")));
		setProtectDoubleBondStereo("true".equalsIgnoreCase(params.getProperty("protectdoublebondstereo", "false")));
		setProtectAllTetrahedralStereoCenters("true".equalsIgnoreCase(params.getProperty("protectalltetrahedralcenters", "false")));
		setProtectLabeledTetrahedralStereoCenters("true".equalsIgnoreCase(params.getProperty("protectlabeledtetrahedralcenters", "false")));
		setProtectEsterGroups("true".equalsIgnoreCase(params.getProperty("protectestergroups", "true")));
		final String ringProp = params.getProperty("ring", "false");
		setRingChainTautomerizationAllowed("true".equalsIgnoreCase(ringProp));
		
		// The deprecation warning is printed at most once per JVM, because this static flag is
		// cleared after the first call.
		warningMsgOn = false;
	}

	@Deprecated
	protected void setChemicalTermsArgument(String arg)throws PluginException {
		try {
	   		setpH(Double.parseDouble(arg));
		} catch (NumberFormatException e) {
			throw new PluginException("Invalid pH: " + arg);
		}
	}
      
	/**
	 * No operation.
	 *
	 * @param clean has no effect
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public void setCleanResultStructures(boolean clean) {
	}

	/**
	 * Returns the indexes of the atoms that are not fixed for partial clean.
	 *
	 * @return indices of the changed atoms, or null if no fixed atoms are given
	 * or every atom is fixed.
	 */
	public int[] getChangedAtomIndexes() {
		final int[] fixedAtomIndexes = tautomerization.getFixedAtomIndexesForPartialClean();

		if (fixedAtomIndexes == null) {
			return null;
		}

		Arrays.sort(fixedAtomIndexes);
		ArrayList<Integer> changedAtomIndexList = new ArrayList<>();
		// Indexes come from the first result, so this requires run to have completed first. The
		// fixed indexes are sorted so binarySearch can be used.
		Molecule tautomer = getStructure(0);
		for (int i = 0; i < tautomer.getAtomCount(); i++) {
			if (Arrays.binarySearch(fixedAtomIndexes, i) < 0) {
				changedAtomIndexList.add(i);
			}
		}
		final int[] changedAtomIndexes = new int[changedAtomIndexList.size()];
		for (int i = 0; i < changedAtomIndexes.length; i++) {
			changedAtomIndexes[i] = changedAtomIndexList.get(i);
		}
		// An empty result is returned as null, matching the case where every atom is fixed.
		return changedAtomIndexes.length == 0 ? null : changedAtomIndexes;
	}


	public void setSymmetryFiltering(boolean filtering) {
		tautomerization.setSymmetryFiltering(filtering);
	}

	/**
	 * Sets the maximum number of tautomers to be generated.
	 *
	 * @param max maximum number of tautomers to be generated
	 */
	public void setMaxStructureCount(int max) {
		tautomerization.setMaxSpeciesCount(max);
	}

	/**
	 * Sets the actual pH value in solution.
	 *
	 * @param pH the pH value, or NaN if pH is not considered
	 */
	public void setpH(double pH) {
		tautomerization.setpH(pH);
	}

    /**
     * Sets maximum time of a Tautomerization run.
     *
     * @param t maximum time of a Tautomerization run
     */
    public void setTimeLimit(double t) {
        tautomerization.setTimeLimit(t);
    }

	/**
	 * Maximum path length of 1,3-shifting (and chained 1,3-shifting)
	 * tautomerization.
	 * 
	 * @param length cutoff of tautomerization
	 */    	
	public void setMaximumTautomerizationPathLength(int length) {
		tautomerization.setTautomerPathLengthCriteria(length);   	
	}

	/**
	 * Protects or relaxes aromaticity in case of inner tautomer forms.
	 *
	 * @param pa true - does not allow intermediates with antiaromatic rings
	 *			 false - allow such intermediates
	 */
	public void setProtectAromaticity(boolean pa) {
		tautomerization.protectAromaticity( pa );
	}

	/**
	 * Protects or relaxes charge separated species in case of inner tautomer forms.
	 *
	 * @param pc true - does not allow charge separating tautomerization,
	 *			 false - allow such tautomerization
	 */
	public void setProtectCharge(boolean pc) {
		tautomerization.protectCharge( pc );
	}

	/**
	 * Excludes anti-aromatic compounds during tautomerization.
	 *
	 * @param aa true - does not allow anti-aromatic group
	 *			 false - allow such inner tautomer intermediates
	 */
	public void setExcludeAntiAromaticCompounds(boolean aa) {
		tautomerization.excludeAntiAroma( aa );
	}

    /**
     * Sets the protection of doublebond stereoisomeric states during tautomerization.
     *
     * @param protect true if stereo-protection is needed
     */
	public void setProtectDoubleBondStereo(boolean protect) {
		tautomerization.setProtectDoubleBondStereo(protect);
	}

	/**
	 * Protects stereo states of all tetrahedral atoms.
	 *
	 * @param protect true, if stereo protection needed, else false
	 */
	public void setProtectAllTetrahedralStereoCenters(boolean protect) {
		tautomerization.setProtectAllTetrahedralStereoCenters(protect);
	}

	/**
	 * Protects stereo states of labeled tetrahedral atoms.
	 *
	 * @param protect true, if stereo protection needed, else false
	 */
	public void setProtectLabeledTetrahedralStereoCenters(boolean protect) {
		tautomerization.setProtectLabeledTetrahedralStereoCenters(protect);
	}

	/**
	 * Indicates if ester groups are protected from tautomerization.
	 * @param protect true if ester groups have to be protected
	 * from tautomerization
	 */
	public void setProtectEsterGroups(boolean protect) {
    	    tautomerization.setProtectEsterGroups(protect);   	
	}

	/**
	 * Indicates whether ring-chain tautomerism should be taken into account.
	 *
	 * @param allowed true if ring-chain tautomerism should be taken into account, false otherwise.
	 */
	public void setRingChainTautomerizationAllowed(boolean allowed) {
		tautomerization.setRingChainTautomerizationAllowed(allowed);
	}

	/**
	 * No effect.
	 *
	 * @param inputMoleculeModified true - indicates that input molecule was modified after
	 *                              tautomerization
	 *
	 * @deprecated For internal usage only.
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public void setInputMoleculeModified(boolean inputMoleculeModified) {
		modifyInputStructure = inputMoleculeModified;
	}

	/**
	 * No effect.
	 *
	 * @return Indicates whether input molecule was modified.
	 *
     * @deprecated For internal usage only.
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	private boolean isInputMoleculeModified() {
		return modifyInputStructure;
	}

	/**
	 * Refuses input molecules with more heavy (non-hydrogen) atoms than the limit.
	 *
	 * @param limit the largest heavy atom count accepted
	 */
	public void addHeavyAtomLimitChecker(int limit) {
		heavyAtomLimit = Math.min(heavyAtomLimit, limit);
	}

	private static int countHeavyAtoms(Molecule mol) {
		int count = 0;
		for (int i = 0; i < mol.getAtomCount(); i++) {
			if (mol.getAtom(i).getAtno() != 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Checks the input molecule.
	 *
	 * @param mol the molecule to be checked
	 * @throws PluginException if the molecule cannot be processed
	 */
	@Override
	public void checkMolecule(Molecule mol) throws PluginException {
		if (heavyAtomLimit < Integer.MAX_VALUE && countHeavyAtoms(mol) > heavyAtomLimit) {
			throw new PluginException("The molecule has more than " + heavyAtomLimit + " heavy atoms.");
		}
		// proteins are accepted without further checks
		if (Tautomerization.isProtein(mol)) {
			return;
		}

		if (mol.isQuery()) {
			throw new PluginException(getQueryMoleculeErrorMessage(mol));
		}
		if (containsPseudoAtom(mol)) {
			throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
		}

		if (containsSRUSgroup(mol)) {
			throw new PluginException("Calculation result is not defined for molecules with SRU S-groups.");
		}
		
		if (containsMulticenterSgroup(mol)) {
			throw new PluginException("Calculation result is not defined for molecules with multicenter S-groups.");
		}

		if (isRgrouped(mol)) {
			throw new PluginException("Calculation is not defined for molecules with R-groups.");
		}
	}

	/**
	 * Creates the standard form of a molecule.
	 *
	 * @param mol          the molecule to standardize
	 * @param storeAromMol unused
	 * @return the standardized molecule
	 * @throws PluginException if the standardization failed
	 *
     * @deprecated For internal use only. Call with caution.
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	protected Molecule createStandardizedMolecule(Molecule mol, boolean storeAromMol) throws PluginException {
		return createStandardizedMolecule(mol);
	}

	/**
	 * Creates the standard form of a molecule.
	 * A clone of the original molecule is stored as input molecule;
	 * the original molecule itself may be modified.
	 *
	 * @param mol the molecule to standardize
	 * @return the standardized molecule (the largest fragment if only single fragments are handled)
	 * @throws PluginException if the standardization failed
	 */
	protected Molecule createStandardizedMolecule(Molecule mol) throws PluginException {
		// The clone is taken before any fragment choice or standardization. getStructure returns a
		// copy of this clone on a critical error or for proteins.
		inputMol = mol.cloneMoleculeWithDocument();
		if (Tautomerization.isProtein(mol)) {
			// Proteins skip standardization. The isSingleBonded flag then makes run return at once
			// and makes getStructureCount report 1.
			isSingleBonded = true;
			return mol;
		} else {
			isSingleBonded = false;
			Molecule molForUse = mol;
			// With single=true, only the fragment with the most atoms is used. On a tie, the first
			// fragment found wins.
			if (!handlesMultiFragmentMolecules() && molForUse.getFragCount(1) > 1) {
				MoleculeGraph[] frags = molForUse.findFrags(molForUse.getClass(), 1);
				MoleculeGraph frag = frags[0];
				int maxAtomCount = frag.getAtomCount();
				for (int i = 1; i < frags.length; i++) {
					if (frags[i].getAtomCount() > maxAtomCount) {
					frag = frags[i];
					maxAtomCount = frag.getAtomCount();
					}
				}
				molForUse = (Molecule) frag;
			}

			standardize(molForUse);
			return molForUse;
		}
	}

	/**
	 * Returns a list of hydrogen data objects representing explicit hydrogens in a potentially modified molecule.
	 * For proteins an empty list is returned.
	 *
     * @param cmol             original unmodified molecule
     * @param filterAttrBounds passed to the superclass implementation
	 * @return the hydrogen data, empty for proteins
	 */
	@Override
	protected List<HydrogenData> getExplicitHydrogenData(Molecule cmol, int filterAttrBounds) {
		if (Tautomerization.isProtein(cmol)) {
			return new ArrayList<>();
		}
		return super.getExplicitHydrogenData(cmol, filterAttrBounds);
	}

	/**
	 * Sets the molecule on which we want to perform the calculation.
	 *
	 * @param mol        the molecule on which the calculation is to be performed
	 * @param keepQuerys keep query features of the calculation
	 * @param aromatize  true if aromatic structures must be generated
	 * @throws PluginException if the molecule cannot be set
	 */
	@Override
	protected Molecule setMolecule(Molecule mol, boolean keepQuerys, boolean aromatize, boolean storeExplicitHydrogens) throws PluginException {
		return super.setMolecule(mol, keepQuerys, aromatize, storeExplicitHydrogens);
	}
        
    /**
	 * Sets the molecule to tautomerization. The stored input molecule, if any,
	 * is set as row input molecule; otherwise the given molecule is stored.
	 *
	 *@param mol the molecule on which the calculation is to be performed
	 */
	protected void setInputMolecule(Molecule mol) throws PluginException {

			// The row input molecule is the pre-standardization clone from
			// createStandardizedMolecule. If there is none, the given molecule itself is
			// remembered and returned on errors.
			tautomerization.setMolecule(mol);
			if(inputMol != null){
				tautomerization.setRowInputMolecule(inputMol);
			}
			else{
				inputMol = mol;
			}

	}
	
	public void setTakePartialNeutralization(boolean pn){
		partialNeutralization = pn;
	}
	
	public void setKeepExplicitHydrogens(boolean keep){
		keepExpHOfTauDistr = keep;
	}

	/**
	 * If true, then wiggly bonds are not destroyed by tautomerization.
	 *
	 * @param vis true if wiggly bond visibility is needed, false otherwise.
	 */
	public void setWigglyBondVisibility(boolean vis) {
    	tautomerization.setWigglyBondVisibility(vis);
	}

	/**
	 * If true, then the canonical tautomer will be calculated instead of tautomer showing
	 * dominants.
	 *
	 * 
	 * @param canonical false by default
	 */
	public void setTakeCanonicalForm(boolean canonical){
		// Resetting tags forces tags() to rebuild the cached set from the current flags.
		canonicTautomerCalculation = canonical;
		tags = null;
	}

	/**
	 * If true, then the standard tautomer will be calculated instead of tautomer showing
	 * dominants.
	 *
	 * 
	 * @param s false by default
	 */
	public void setTakeStandardForm(boolean s){
		standardTautomerCalculation = s;
	}

	/**
	 * Rxn molecule tautomerization is allowed if this state is true.
	 *
	 * @param rxn if true, rxn molecule tautomerization is allowed
	 */
	public void setRxnMoleculeTautomerizationAllowed( boolean rxn ) {
		tautomerization.setRxnMoleculeTautomerizationAllowed(rxn);
	}

	/**
	 * Sets the normal mode of tautomer generation.
	 *
	 * @param normal true means normal mode of generation of the tautomers
	 */
	public void setNormalTautomerGenerationMode(boolean normal){
		tautomerization.setRationalTautomerGeneration(normal);
	}

	/**
	 * Sets whether a mixture of diastereomers is allowed.
	 *
	 * @param dsma true,if dia stereo mixture is allowed
	 */
	public void setDiaStereoIsomerMixtureAllowedState(boolean dsma) {
		tautomerization.setDiaStereoIsomerMixtureAllowed(dsma);
	}

	/**
	 * Sets the normal mode of tautomer generation.
	 *
	 * @param rational true means normal mode of generation of the tautomers
     * @deprecated Use {@link #setNormalTautomerGenerationMode(boolean)} instead.
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public void setRationalTautomerGenerationMode(boolean rational){
		setNormalTautomerGenerationMode(rational);
	}

    /**
     * If true, then generic tautomer will be calculated instead of tautomer showing dominants. The default state is false.
     *
     * @param generic if true, generic tautomer will be calculated instead of tautomer showing dominants.
     * @param nGeneric if true, the generic tautomer is generated in normal mode
     */
    public void setTakeGenericTautomer(boolean generic, boolean nGeneric) {
            genericTautomerCalculation = generic;
            tautomerization.setTakeNormalGenericTautomer(nGeneric);
            tags = null;
    }

    /**
     * If true, then generic tautomer will be calculated instead of tautomer showing dominants. The default state is false.
	 *
	 * @param generic false by default
	 */
	public void setTakeGenericTautomer(boolean generic){
		setTakeGenericTautomer(generic, normalGenericTautomerCalculation);
	}
        
	/**
	 * If true, then the major tautomer will be calculated instead of tautomer showing
	 * dominants.
	 *
	 * @deprecated Use {@link #setTakeMajorTautomer(boolean)} instead.
	 *
	 * @param stable false by default
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public void setTakeMostStableTautomer(boolean stable){
		setTakeMajorTautomer(stable);
	}
        
	/**
	 * If true, then the major tautomer will be calculated instead of tautomer showing
	 * dominants.
	 * <p>The default state is false.
	 *
	 * @param major false by default
	 */
	public void setTakeMajorTautomer(boolean major){
		majorTautomerCalculation = major;
		tags = null;
	}

	/**
	 * If true, then each dominant tautomer will be generated.
	 *
	 * @param dominants true to generate the dominant tautomers
	 */
	public void setTakeDominantTautomers( boolean dominants ) {
		tautomerization.setTakeDominantTautomers(dominants);
	}

	/**
	 * If true, then the distribution of the dominant tautomers will be calculated.
	 * The default is false.
	 *
	 * @param distrib false by default
	 */
	public void setDominantTautomerDistributionCalculation(boolean distrib){
		dominantTautomerDistributionCalculation = distrib;
		tags = null;
	}

	/**
	 * Performs the calculation.
	 * Prepare for tautomerization then executes it.<br>
	 * To get the results, one can either invoke
	 * the getResult method with one of the types returned by getResultTypes,
	 * or one can get the Molecules object through the getStructures method.
	 *
	 *@return true if the calculation is performed without an error (normally
	 * true)
	 */
	public boolean run() throws PluginException {
		checkLicense();
		// Proteins are not tautomerized. getStructure returns a copy of the input instead.
		if (isSingleBonded) return true;
		
		// The error flag is cleared first so a failure left by a previous molecule does not leak
		// into this run.
		tautomerization.setCriticalErrorFlag( false );

		// The branches are exclusive and are checked in a fixed priority order: canonical,
		// standard, generic, major or distribution, then all tautomers. getStructure and
		// getStructureCount follow the same order.
		if (canonicTautomerCalculation) {
			tautomerization.setParentOfCanonicalStructureConserved(false);
			tautomerization.setPartialNeutralization(partialNeutralization);
			canonicTautomer  = tautomerization.createCanonicTautomer();
			tautomerization.setParentOfCanonicalStructureConserved(false);
		} else if (standardTautomerCalculation) {	
			tautomerization.setParentOfCanonicalStructureConserved(false);
			tautomerization.setPartialNeutralization(partialNeutralization);
			standardTautomer  = tautomerization.createStandardTautomer();
			tautomerization.setParentOfCanonicalStructureConserved(false);
		}  else if (genericTautomerCalculation) {	
			genericTautomer  = tautomerization.createGenericTautomer();
		} else if (majorTautomerCalculation || dominantTautomerDistributionCalculation) {
			// Major and distribution share one calculation. The major flag is turned on only for
			// that call and reset afterwards, so later runs of the other modes are not affected.
			tautomerization.keepExplicitHydrogen(keepExpHOfTauDistr);
			tautomerization.setTakeMajorTautomer( true );
			tautomerization.calcDominantTautomerDistribution();
			// The major tautomer is taken as index 0 of the computed distribution.
			majorTautomer = tautomerization.getTMolecule( 0 );
			tautomerization.setTakeMajorTautomer( false );
		} else {
			// Resetting all the type flags leads to standard tautomerization.
			tautomerization.resetTauTypeFlags(false, false, false, false, false);
			tautomerization.createDACouples();
		}
		
		// The flag is stored so that getStructure, getTitle and getErrorMessage can report that
		// the input was returned.
		criticalError = tautomerization.getCriticalErrorFlag();
		return !criticalError;
	}

	/**
	 * Gets the distribution of a tautomer.
	 * @param index tautomer index
	 * @return tautomer distribution in percent
	 */
	public double getDominantTautomerDistribution(int index) {
		return tautomerization.getTauDistribution(index);
	}

	/**
	 * Gets the new-to-old atom index map regarding
	 * the first result molecule.
	 *
	 * @return the index map
	 */
	public int[] getNewOldIndexMap() {
		return tautomerization.getNewOldIndexMap();
	}

	/**
	 * Gets the old-to-new atom index map regarding
	 * the first result molecule.
	 *
	 * @return the index map
	 */
	public int[] getOldNewIndexMap() {
		return tautomerization.getOldNewIndexMap();
	}

	/**
	 * Generates an MSource of results.
	 *
	 * @return a new object
	 */
	public PluginMDocSource getResultSource() throws PluginException {
		return new ResultSource(new ResultIterator(), getStructureCount());
	}

	/**
	 * Gets a count of the resulting tautomeric forms.
	 *
	 * @return the count
	 */
	public int getStructureCount() {
		// The single-result modes always report 1. Distribution mode reports the full dominant
		// tautomer count, so each form can carry its percentage.
		return (isSingleBonded || canonicTautomerCalculation || standardTautomerCalculation || genericTautomerCalculation ||
			majorTautomerCalculation) ? 1 : tautomerization.getTCount();
	}

	/**
	 * Gets the resulting Molecule.
	 *
	 * @param index the index of the molecule to get
	 * @return the molecule
	 */
	public Molecule getStructure(int index) {
		Molecule struc = null;

		// On a critical error, a copy of the original input is returned for every index. It skips
		// the hydrogen cleanup below.
		if (criticalError || isSingleBonded) {
			struc = inputMol.cloneMoleculeWithDocument();
		} else if (canonicTautomerCalculation) {
			struc = canonicTautomer;
		} else if (standardTautomerCalculation) {
			struc = standardTautomer;
		} else if (genericTautomerCalculation) {
			struc = genericTautomer;
		} else if (majorTautomerCalculation) {
			struc = majorTautomer;
		} else {
			// index is passed straight to the tautomer list. The single-result branches above
			// ignore index.
			struc = tautomerization.getTMolecule(index);
		}
		
		if (!criticalError) {
			cleanExplicitHydrogens3(struc);
		}
		
		return struc;
	}

	/**
	 * Gets all molecules as an array.
	 *
	 * @return the molecules
     * @deprecated Use {@link #getResult(Object, int)} instead.
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public Molecule[] getStructures() {
		Molecule[] mols = new Molecule[getStructureCount()];
		for (int i = 0; i < mols.length; i++) {
			mols[i] = getStructure(i);
		}
		return mols;
	}

	/**
	 * Gets the result types that the calculation generates.
	 *
	 * @return the result types
	 */
	public Object[] getResultTypes() {
		return types;
	}

	/**
	 * Gets the domain of sub-result type
	 * @param type one of the types returned by getResultTypes
	 * @return 4
	 */
	public int getResultDomain(Object type) {
		// The same domain is returned for every type.
		return 4;
	}

	/**
	 * Gets the count of sub-results for the submitted result type.
	 * getResultCount("count") and getResultCount("structures") are always 1,
	 * while getResultCount("structure") is the count of structures.
	 * 
	 * @param type one of the types returned by getResultTypes
	 * @return 1 for "count" and for "structures" and
	 * the count of structures for "structure"
	 */
	@Override
	public int getResultCount(Object type) {
		String typestr = type.toString();
		return typestr.equalsIgnoreCase("structure") ? getStructureCount() : 1;
	}

	/**
	 * Gets the result of the given type.
	 *
	 * @param type the result type
	 * @param index the index, it is valid only for <code>type="structure"</code>
	 * @return the result
	 */
	public Object getResult(Object type, int index) throws PluginException {
		String typestr = type.toString();
		if (typestr.equalsIgnoreCase("structure")) {
			return getStructure(index);
		} else if (typestr.equalsIgnoreCase("structures")) {
			Molecule[] mols = new Molecule[getStructureCount()];
			for (int i = 0; i < mols.length; i++) {
				mols[i] = getStructure(i);
			}
			return mols;
		} else if (typestr.equalsIgnoreCase("count")) {
			return getStructureCount();
		} else {
			throw new PluginException("Unknown type: " + type);
		}
	}

	/**
	 * Gets the result as String: SMILES for a molecule, the concatenated
	 * SMILES strings for a molecule array and the number for a count.
	 *
	 * @param type    one of the types the calculation generates
	 * @param index   the submitted index
	 * @param value   the target value
	 * @return The result in String format.
	 */
	public String getResultAsString(Object type, int index, Object value) throws PluginException {
		if (value instanceof Molecule) {
			try {
				return MolExporter.exportToFormat((Molecule) value, "smiles");
			} catch (IOException e) {
				throw new PluginException(e);
			}
		} else if (value instanceof Molecule[]) {
			Molecule[] mols = (Molecule[])value;
			StringBuilder buffer = new StringBuilder();
			try {
				for (int i = 0; i < mols.length; i++) {
					String smiles = MolExporter.exportToFormat(mols[i], "smiles");
					buffer.append(smiles);
				}
			} catch (IOException e) {
				throw new PluginException(e);
			}
			return new String(buffer);
		} else if (value instanceof Integer) {
			return value.toString();
		}
		// Any other value type, including null, is rejected.
		throw new PluginException("Result should be a molecule or integer object\ninstead of: " + value);
	}

	/**
	 * Gets a remark.
	 *
	 * @return "No multiple structures." message, if no tautomer found, null otherwise.
	 */
	public String getRemark() {
		// The count is 0 only in the all-tautomers or distribution mode when no tautomer was
		// produced.
		return (getStructureCount() == 0) ? WARNING : null;
	}

	
	/**
	 * Gets an error message when the critical error flag is set.
	 * 
	 * @return "Inconsistent molecular structure." message
	 * 		in case of critical error, otherwise returns empty string.
	 */
	@Override
	public String getErrorMessage() {
		return (criticalError) ? "Inconsistent molecular structure." : "";
	}

	/**
	 * Gets the title of the molecular doc object.
	 * The title depends on the invoked calculation method,
	 * yields always "Input molecule" in case of critical error or
	 * "Tautomers" if no special method was invoked within normal case.
	 *
	 * @return the calculation's title
	 */
	public String getTitle() {
		if ( criticalError )
			return "Input molecule";
		if ( canonicTautomerCalculation )
			return "Canonical tautomer";
		if ( genericTautomerCalculation )
			return "Generic tautomer";
		if ( majorTautomerCalculation )
			return "Major tautomer";
			
		return "Tautomers";
	}

	/**
	 * Standardizes an input molecule.
	 * <ul CLASS="PlainList">
	 * <li> Removes the superatom and amino acid Sgroups
	 * <li> Standardizes ionic groups
	 * <li> Aromatizes the molecule
	 * </ul>
	 * Note that the molecule structure is modified.
	 *
	 * @param mol the molecule to be standardized
	 */
	@Override
	public void standardize(Molecule mol) {
		// partialCleanNeeded and simpleAtoms are filled here for 2D or 3D molecules with S-groups.
		// Within this method, nothing reads them after that.
		boolean partialCleanNeeded = false;
		List<MolAtom> simpleAtoms = new ArrayList<>();

		// remember the simple atoms if partial clear needed
		if (mol.getDim()>0 && (mol.getSgroupCount()>0)) {
			for (int i = 0; i<mol.getAtomCount(); i++) {
				simpleAtoms.add(mol.getAtom(i));
			}
			for (int i=0; i < mol.getSgroupCount(); i++) {
				Sgroup sgroup = mol.getSgroup(i);
				for (int j = 0; j<sgroup.getAtomCount(); j++) {
					simpleAtoms.remove(sgroup.getAtom(j));
				}
			}
			partialCleanNeeded = true;
		}

		// Superatom and amino acid S-groups are expanded before ionic standardization and
		// aromatization, so those steps see the full atom set.
		mol.ungroupSgroups(EnumSet.of(SgroupType.SUPERATOM, SgroupType.AMINOACID));

		standardizeIonicGroups(mol);

		// Aromatization runs before the valence reset. A valence property of -1 clears any fixed
		// valence so the tautomer search may move hydrogens freely.
		mol.aromatize(2);
		mol.atoms().forEach(a -> a.setValenceProp(-1));
	}

	/**
	 * Determines whether this calculation can use multiple threads.
	 *
	 * @return true if the calculation can be run with multiple threads,
	 * false otherwise.
	 */
	public boolean isMultiThreadedRunEnabled() {
		return false;
	}

	/**
	 * Gets a warning message if the input is a protein, for example
	 * a PDB format compound.
	 *
	 * @return the warning message, or empty string
	 */
	public String getWarningMessage() {
		return isSingleBonded ? "PDB format is not supported for tautomerization" : "";
	}
	
	/**
	 * Cleans explicit hydrogens in place. Hydrogens on each heavy atom that has one are removed
	 * and then re-created with Hydrogenize. Isotope mass numbers are copied back by position, and
	 * any extra re-created hydrogens are dropped, so a heavy atom never ends up with more explicit
	 * hydrogens than before. A structure with dimension 1, no explicit hydrogens, or a protein is
	 * left untouched.
	 */
	private static void cleanExplicitHydrogens3(Molecule structure) {
		if (structure.getDim() == 1 || structure.getExplicitHcount() == 0 || Tautomerization.isProtein(structure)) {
			return;
		}
		// With no bonds there is no heavy neighbour for a hydrogen. The bond lookups below would
		// have nothing to read.
		if (structure.getBondCount() == 0) { 
			return;
		}
		Map<MolAtom, List<MolAtom>> explicitHydrogens = new HashMap<>();
		// aIndx maps each atom to the index of the heavy atom its hydrogen is bonded to, or -1.
		// used marks those neighbours: 1 means found, -1 means already collected. Each neighbour
		// is counted once even if it carries several hydrogens.
		int[] aIndx = new int[structure.getAtomCount()];
		int[] used = new int[structure.getAtomCount()];
		int neighbourCount = 0;
		// get neighbours of explicit hydrogen atoms
		for (int atomIdx = 0; atomIdx < structure.getAtomCount(); atomIdx++) {
			MolAtom a = structure.getAtom(atomIdx);
			aIndx[atomIdx] = -1;
			// Only the first bond of a hydrogen is read. An isolated hydrogen with no bonds is
			// skipped.
			if (a.getAtno() == 1 && a.getBondCount() != 0) {
				MolAtom aa = a.getBond(0).getOtherAtom(a);
				aIndx[atomIdx] = structure.indexOf(aa);
				if (used[aIndx[atomIdx]] != 1) {
					neighbourCount++;
					used[aIndx[atomIdx]] = 1;
				}
			}
		}
		MolAtom[] neighbours = new MolAtom[neighbourCount];
		int neighbourIndex = 0;
		for (int atomIdx =0; atomIdx < structure.getAtomCount(); atomIdx++) {
			int aIndex = aIndx[atomIdx];
			// Checking used == 1 and then setting it to -1 puts each neighbour into the neighbours
			// array only once. This keeps the array exactly neighbourCount long. For example, a
			// carbon with three explicit hydrogens gives one entry, not three.
			if (aIndex != -1 && used[aIndex] == 1) {
				MolAtom neighbour = structure.getAtom(aIndx[atomIdx]);
				neighbours[neighbourIndex] = neighbour;
				neighbourIndex++;
				explicitHydrogens.computeIfAbsent(neighbour, key -> new ArrayList<>()).addAll(getHydrogenLigands(neighbour));
				used[aIndex] = -1;
			}
		}
		// remove the explicit Hs, except those bonded to another hydrogen
		for (List<MolAtom> list: explicitHydrogens.values()) {
			for (MolAtom explicitHydrogen: list) {
				MolBond actBond = explicitHydrogen.getBond(0);
				final MolAtom heavyAtom = actBond.getOtherAtom(explicitHydrogen);
				// Hydrogens whose partner is another hydrogen, as in H2, are kept. Removing them
				// would leave nothing for the re-hydrogenation to rebuild.
				if (heavyAtom.getAtno() != 1) {
					structure.removeAtom(explicitHydrogen);
				}
			}
		}
		// Explicit hydrogens are regenerated only on the collected neighbours. The lists in
		// explicitHydrogens still hold the removed atom objects, and their mass numbers are read
		// next.
		Hydrogenize.convertImplicitHToExplicit(structure, neighbours, 16384);
		for (MolAtom a: explicitHydrogens.keySet()) {
			List<MolAtom> hydrogens = explicitHydrogens.get(a);
			List<MolAtom> cleanedHydrogens = getHydrogenLigands(a);
			if (hydrogens.size() != cleanedHydrogens.size()) {
				// neighbour has a different hydrogen count
			}
			// Restoration is by list position, so the isotope-to-hydrogen pairing depends on
			// ligand order. If fewer hydrogens were regenerated than removed,
			// cleanedHydrogens.get(i) throws.
			for (int i = 0; i < hydrogens.size(); i++) {
				// isotope of hydrogen atoms needs to be restored
				cleanedHydrogens.get(i).setMassno(hydrogens.get(i).getMassno());
			}
			// hydrogens beyond the original count are removed
			for (int i = hydrogens.size(); i < cleanedHydrogens.size(); i++) {
				structure.removeAtom(cleanedHydrogens.get(i));
			}
		}
		
		// Stereo is recomputed because atoms were removed and added around stereo centres.
		structure.stereoClean();
	}
	
	private static List<MolAtom> getHydrogenLigands(MolAtom atom) {
		List<MolAtom> hydrogens = new ArrayList<>();
		for (MolAtom a: atom.getLigands()) {
			if (a.getAtno() == 1) {
				hydrogens.add(a);
			}
		}
		return hydrogens;
	}

	public Set<CalculatorTag> tags() {
			// The set is built lazily and cached. Setters that change a tagged flag reset it to
			// null.
			if (tags == null) {
					tags = EnumTools.setBuilder()
								.addIf(canonicTautomerCalculation, CalculatorTag.TAUTOMERIZATION_CANONICAL)
								.addIf(dominantTautomerDistributionCalculation, CalculatorTag.TAUTOMERIZATION_DOMINANTS)
								.addIf(genericTautomerCalculation, CalculatorTag.TAUTOMERIZATION_GENERIC)
								.addIf(majorTautomerCalculation, CalculatorTag.TAUTOMERIZATION_MAJOR)
								.build();
			}

			return tags;
	}
}
