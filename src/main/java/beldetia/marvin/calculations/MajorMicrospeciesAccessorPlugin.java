/*
 * Serves as the base for calculator plugins that can swap the input molecule for its major
 * microspecies at a set pH before calculating. setParameters reads the "microspecies" switch and
 * the pH, and setpH resubmits the original molecule when the pH changes.
 * createModifiedInputMolecule runs MajorMicrospeciesPlugin on the whole molecule or on each
 * fragment. It then rebuilds the atom index map through a temporary per-atom property. Licensing
 * passes if any one of five product names is licensed.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;
import java.util.Properties;

@PublicApi
@HasSpecialLicenseRule
public abstract class MajorMicrospeciesAccessorPlugin extends CalculatorPlugin {

    private static final String [] LICENSE_NAMES = new String [] {
        "Protonation Plugin Group", "Charge Plugin Group", "HBDA Plugin", "Huckel Analysis Plugin", "Geometry Plugin Group"};
    /**
     * NaN means no pH was given, and in that case getMajorMicroSpecies returns molecules
     * unchanged.
     */
    private double pH = Double.NaN;

    protected Ionizer ionizer = null;

    protected MajorMicrospeciesAccessorPlugin() {
        ionizer = new Ionizer();
    }

	/**
	* Returns true if any of the accepted licenses is available
	*/
	public boolean isLicensed() {
		// Returns on the first licensed name, so the result is false only when none of the five is
		// licensed.
		for (int i = 0; i < LICENSE_NAMES.length; i++)
			if (LicenseHandler.getInstance().isLicensed(LICENSE_NAMES[i], licenseEnvironment))
        		return true;
        return false;
    }

    public void setParameters(Properties params) throws PluginException {
        // Resets the pH first so that a pH from an earlier call does not survive when the keys are
        // absent or microspecies is disabled.
        pH = Double.NaN;
        // Only the literal "false", in any case, disables the conversion; a missing key leaves it
        // on.
        boolean microspecies = !"false".equalsIgnoreCase(params.getProperty("microspecies"));
        if (microspecies) {
	        String pHstr = params.getProperty("pH");
            // "pH" wins over "ph"; when both are absent or empty the pH stays NaN, and a
            // non-numeric value throws NumberFormatException.
            if (pHstr == null || pHstr.isEmpty())
                pHstr = params.getProperty("ph");
	        if (pHstr != null && pHstr.length() > 0)
	            pH = Double.parseDouble(pHstr);
        }
    }

    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        try {
            setpH(Double.parseDouble(arg));
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid pH: " + arg);
        }
    }

	/**
	* Sets the pH value
	*/
    public void setpH(double pH){
		// A separate NaN test is needed because NaN == NaN is false; without it, setting NaN twice
		// would resubmit the molecule again.
		if (this.pH == pH || (Double.isNaN(pH) && Double.isNaN(this.pH)))
			return;
    	this.pH = pH; 				
    	if (getOriginalMolecule() != null){
    	    try{
    	    	// A failure here is only printed, and the new pH stays set.
    	    	setMolecule(getOriginalMolecule());
    	    }
    	    catch (PluginException e){
    	   		e.printStackTrace();
    	    }
    	}
    }

	/**
	* returns the pH 
	*/
    public double  getpH(){
		return pH;
    }

	/**
     * Creates the molecule's major microspecies at the given pH:
     * <ol>
     * <li>If multi-fragment molecules are handled, the major microspecies is calculated for
     *     each fragment independently and the results are fused
     * <li>The atom index map is then updated to map the input atoms to the atoms
     *     of the major microspecies.
     * </ol>
     *
     * @see MajorMicrospeciesPlugin
     */
    protected final Molecule createModifiedInputMolecule(Molecule mol) {
    	
        if (mol == null || mol.getAtomCount() == 0)
            return mol;

        // Each atom's original index is stored as a property so it can still be found after the
        // microspecies step reorders or adds atoms.
        final String CXN_IDX = "CXN_IDX";

        // Store the original atom indexes as atom properties
        for( int i = 0; i < mol.getAtomCount(); i++) {
            mol.getAtom(i).putProperty(CXN_IDX, i);
        }
        
        final Molecule ms;

        if (handlesMultiFragmentMolecules()) {
            // Each fragment of a clone is converted on its own, and the results are fused onto the
            // first fragment's microspecies.
            Molecule[] fragments = mol.cloneMoleculeWithDocument().convertToFrags();
            ms = getMajorMicroSpecies(fragments[0], false);
            for (int i = 1; i < fragments.length; i++)
                ms.fuse(getMajorMicroSpecies(fragments[i], false));
        } else
            ms = getMajorMicroSpecies(mol, true);

        int [] indexes = new int[getAtomIndexMap().length];
        Arrays.fill(indexes, -1);
        
        // shift[i] counts the map entries up to i that are negative; for example, the map [0,-1,1]
        // gives shift [0,1,1].
        int [] shift = new int[getAtomIndexMap().length];
        int sh = 0;
        for (int i = 0; i < shift.length; i++) {
            if (getAtomIndex(i) < 0)
                sh++;
            shift[i] = sh;
        }

        // An atom with stored index 1 under that shift lands in slot 2. Atoms whose stored index
        // is at least the map length are not mapped, and any slot that is never hit stays -1.
        for (int i = 0; i < ms.getAtomCount(); i++) {
            final int atIdx = (Integer) ms.getAtom(i).getProperty(CXN_IDX);
            if ( atIdx < indexes.length)
                indexes[atIdx + shift[atIdx]] = i;
            // The helper property is removed so it does not appear on the result molecule.
            ms.getAtom(i).removeProperty(CXN_IDX);
        }

        
        setAtomIndexMap(indexes);
        return ms;

    }


    private Molecule getMajorMicroSpecies(Molecule mol,boolean setAtomIndexes){
        if (Double.isNaN(pH))
            return mol;
        else{
            // If the microspecies plugin throws PluginException, the input molecule is returned
            // unconverted.
            try{
                    MajorMicrospeciesPlugin plugin = new MajorMicrospeciesPlugin();
                    plugin.setKeepExplicitHydrogens(true);
                    plugin.setMolecule(mol);
                    plugin.setpH(pH);
                    plugin.run();
                    return plugin.getMajorMicrospecies();
            }
            catch (PluginException e){
            }
        }
        
        return mol;
    }
    
	/**
	* Returns the error message indicating whether the input molecule contains inconsistency in
	* its molecular structure (such as incorrect valence) that inhibits the calculation
	*/
    public String getErrorMessage() {
        return ionizer.getCriticalErrorFlag() ? "Inconsistent molecular structure." : "";
    }

    public String getIonizerErrorMessage() {
        String msg = "";
        // Both messages are joined with a newline, and the result is empty when neither flag is
        // set.
        if (ionizer.getIonOverflowStatus())
            msg += "The number of ionizable atoms (" + ionizer.getMaxIonsCounter() + ") exceeds the specified limit (" + ionizer.getMaxIons() + ").";
        if (ionizer.getCriticalErrorFlag()) {
            if (msg.length() > 0)
                msg += "\n";
            msg += "Inconsistent molecular structure.";
        }
        return msg;

    }

    public void checkMolecule(Molecule mol) throws PluginException {
        if (mol.isQuery())
            throw new PluginException(getQueryMoleculeErrorMessage(mol));
        if (containsPseudoAtom(mol))
            throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
        if (containsSRUSgroup(mol))
            throw new PluginException("Calculation result is not defined for molecules with SRU S-groups.");
        if (containsMulticenterSgroup(mol))
            throw new PluginException("Calculation result is not defined for molecules with multicenter S-groups.");
        if (isRgrouped(mol))
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");        
    }

    public void standardize(Molecule mol) {
        mol.ungroupSgroups();

        standardizeIonicGroups(mol);

        // perceive aromatic rings
        mol.dearomatize();
        mol.aromatize(1);
    }
}
