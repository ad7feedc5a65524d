package beldetia.marvin.calculations;

import beldetia.calculations.MolSurfaceArea;
import beldetia.calculator.CalculatorTag;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Calculates molecular surface area.
 */
@PublicApi
public class MSAPlugin extends MajorMicrospeciesAccessorPlugin {

    public static final int VAN_DER_WAALS = 0;
    public static final int SOLVENT = 1;
    
    private static final String TYPE_RANGE[] = {"vanderwaals", "solvent", "ASA", "ASA+", "ASA-", "ASA_H", "ASA_P", "increments"};

    private Object[] types = {"vanderwaals"};
    

    private MolSurfaceArea msa = null;

    private int saType = VAN_DER_WAALS;
    private boolean increments = false;
    

	public MSAPlugin(){
		super();
		msa = new MolSurfaceArea();
	}

    /**
     * Requires only the Geometry Plugin Group. This overrides the parent, which accepts any of
     * several licenses.
     */
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }

    public String getProductName() {
        return "Geometry Plugin Group";
    }

    /**
     * Sets the calculation parameters.
     * @param params Possible keys and values are:<br>
     * <ul>
     * <li>"microspecies" :    "true" or "false" 
     * <li>"pH" or "ph" :  The pH for which the major microspecies is calculated<br>
     *                   Optional.
     * <li>"type" :      A list of property types to be calculated. Possible values are:<br>
     *        <li>vanderwaals (default value)<br>
     *        <li>solvent<br>
     *        <li>asa<br>
     *        <li>asa+<br>
     *        <li>asa-<br>
     *        <li>asa_h<br>
     *        <li>asa_p<br>
     *        <li>increments<br>
     *                       Separated by commas.
     *                       Optional.
     * <li>"increments" : "true" or "false", whether atomic increments are calculated.
     *                      Optional.
     * <li>"precision" : The precision of the result.<br>
     *                      
     * <li>"solventradius" : The radius of the probe for solvent accessible surface area calculation. <i>Default: 1.4</i>
     *                      Optional.
     * </ul>
     *
     * @throws PluginException The <code>type</code> parameter contains an invalid value
     * @see #getSurfaceArea
     * @see beldetia.struc.Molecule
     */
    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);
        increments = "true".equalsIgnoreCase(params.getProperty("increments"));
        int sa = VAN_DER_WAALS;
        String chtypes = params.getProperty("type");
        if (chtypes != null) {
            // With a type list, increments=true appends "increments" as an extra result type.
            // Without a "type" key, the types array keeps its current value, and the flag only
            // controls the atom labels in getResultMolecule.
            if (increments)
                chtypes += ",increments";
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            types = new Object[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                token = removeWhitespace(token);
                // Each token is checked against TYPE_RANGE before it is stored.
                checkType(token, TYPE_RANGE);
                types[i++] = token;
                // The last surface token wins, and "increments" leaves sa unchanged. For example,
                // "solvent,vanderwaals" gives VAN_DER_WAALS and "ASA+,increments" gives SOLVENT.
                if (token.equalsIgnoreCase("vanderwaals"))
                    sa = VAN_DER_WAALS;
                else if (token.equalsIgnoreCase("solvent") || token.toLowerCase().startsWith("asa"))
                    sa = SOLVENT;
            }
        }
        // This runs on every call, so a call with no surface token resets the type to
        // VAN_DER_WAALS.
        setSurfaceAreaType(sa);
        String pr = params.getProperty("precision");
        setDoublePrecision(pr);
		// Defaults to a 1.4 probe radius. A non-numeric value throws NumberFormatException, not
		// PluginException.
		setSolventRadius(Double.parseDouble(params.getProperty("solventradius", "1.4")));
    }
    
    /**
     * Sets the calculated surface area type
     * @param saType
     */
    public void setSurfaceAreaType(int saType){
    	this.saType = saType;
    }
    
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (mol.isReaction())
            throw new PluginException("Calculation is not defined for reactions.");
        if (isRgrouped(mol))
            throw new PluginException("Calculation is not defined for molecules with R-groups.");
        
    }

    /**
     * msa keeps this molecule, and get3DMolecule and the display molecule both read it back.
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
		msa.setMolecule(mol);
    }

    public boolean run() throws PluginException {
	    checkLicense();
		// Only 0 and 1 start a calculation. Any other saType runs nothing, and the result depends
		// only on the error flag.
		boolean other = false;
		for (int i = 0; i < types.length; i++) {
			String t = types[i].toString();
			other |= saType == SOLVENT ? t.equalsIgnoreCase("vanderwaals")
					: (t.equalsIgnoreCase("solvent") || t.toLowerCase().startsWith("asa"));
		}
		if (other && saType == SOLVENT) msa.calcVDWSA();
		else if (other && saType == VAN_DER_WAALS) msa.calcSASA();
		switch (saType)
		{
			case VAN_DER_WAALS: msa.calcVDWSA();break;
			case SOLVENT: msa.calcSASA();break; 
		}
        return !msa.getCriticalErrorFlag();
    }

    public String getErrorMessage() {
        if (msa.getCriticalErrorFlag())
            return "Inconsistent molecular structure.";
        else
            return "";
    }

    public Object[] getResultTypes() {
        return types;
    }

    public int getResultDomain(Object type) {
        // Increments are per-atom values (domain 1). All other types are one value per molecule
        // (domain 2), matching getResultCount.
        return type.toString().equalsIgnoreCase("increments") ? 1 : 2;
    }
	
    public int getResultCount(Object type) {
        return type.toString().equalsIgnoreCase("increments") ? getAtomCount() : 1;
    }
	
	/**
	* Sets the solvent radius for SA/ASA calculations
	*/
	public void setSolventRadius(double r){	
		msa.setRpobe(r);
	}

	/**
	* Returns the solvent (or 3D for vdw surface area) surface area. 
	*/
	public double getSurfaceArea(){
		// Reports the area of the calculation selected by saType.
		return saType == SOLVENT ? msa.getSASA() : msa.getVDWSA();
	}

	/**
	* Returns the the Van der Waals surface area 
	*/
	public double getVDWSA(){
		return msa.getVDWSA();
	}

	/**
	* Returns the Accessible Surface Area (SASA)
	*/
	public double getASA(){
		return msa.getSASA(); 
	}

	/**
	* Returns the ASA+ value of the Accessible Surface Area
	*/
	public double getASAPlus(){
		return msa.getASAPlus();
	}
	
	/**
	* Returns the ASA- value of the Accessible Surface Area
	*/
	public double getASANegative(){
		return msa.getASANegative();
	}
	
	/**
	* Returns the hydrophobic (ASA_H) Accessible Surface Area
	*/
	public double getASAHydrophobic(){
		return msa.getASAHydrophobic();
	}

	/**
	* Returns the polar (ASA_P) Accessible Surface Area
	*/
	public double getASAPolar(){
		return msa.getASAPolar();
	}
	
	/**
	* Returns the atomic surface area increment of the specified atom 
	*/
	public double getAtomicSurfaceAreaIncrement(int index){
		// The index refers to the input molecule and is mapped through the atom index map to the
		// calculated molecule.
		return msa.getAtomicSA(getAtomIndex(index));
	}



    public Molecule get3DMolecule() {
    	return msa.getMolecule();
    }

    /**
     * The index is used only for "increments". Molecule-level types ignore it.
     */
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("increments"))
            return new Double(getAtomicSurfaceAreaIncrement(index));
        else if (typestr.equalsIgnoreCase("ASA"))
            return new Double(getASA());
        else if (typestr.equalsIgnoreCase("ASA+"))
            return new Double(getASAPlus());
        else if (typestr.equalsIgnoreCase("ASA-"))
            return new Double(getASANegative());
		else if (typestr.equalsIgnoreCase("ASA_H"))
            return new Double(getASAHydrophobic());
        else if (typestr.equalsIgnoreCase("ASA_P"))
            return new Double(getASAPolar());
        else if (typestr.equalsIgnoreCase("vanderwaals"))
            return new Double(getVDWSA());
        else if (typestr.equalsIgnoreCase("solvent"))
            return new Double(getASA());
        else
            return new Double(getSurfaceArea());
    }

    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (!(result instanceof Double))
            throw new PluginException("Result is not a Double object: " + result);
        double x = ((Double)result).doubleValue();
        return format(x);
    }

    protected Molecule getDisplayMolecule() {
        // Works on a clone, so clearing properties does not alter the molecule held by msa.
        Molecule mol = msa.getMolecule().cloneMoleculeWithDocument();
        mol.clearProperties();
        return mol;
    }

    public String getTypeString(Object type) {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("vanderwaals"))
            return "Van der Waals surface area (3D)";
        else if (typestr.equalsIgnoreCase("solvent"))
            return "Solvent accessible surface area (3D)";
        else if (typestr.equalsIgnoreCase("ASA"))
            return "ASA";
        else if (typestr.equalsIgnoreCase("ASA+"))
            return "ASA+";
        else if (typestr.equalsIgnoreCase("ASA-"))
            return "ASA-";
		else if (typestr.equalsIgnoreCase("ASA_H"))
            return "ASA_H";
        else if (typestr.equalsIgnoreCase("ASA_P"))
            return "ASA_P";
        else
            return typestr;
    }

	/**
	* Returns the input molecule with surface areas as properties and, when
	* increments are calculated, atomic increments as extra labels
	*/
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
	    String[] prop = null;
		switch (saType)
		{
			// The property names follow saType: one VDW value, or the five ASA values from the
			// solvent calculation.
			case VAN_DER_WAALS: prop = new String[] {"vanderwaals"}; break;
			case SOLVENT:prop = new String[] {"ASA","ASA+","ASA-","ASA_H","ASA_P"}; break;
		}
        for (int i = 0; i < prop.length; i++)
            mol.setProperty(prop[i], format(((Double) getResult(prop[i], 0)).doubleValue()));

		// Labels use the display molecule's atom order directly, without the atom index map that
		// getAtomicSurfaceAreaIncrement applies.
		if (increments){
			int count = mol.getAtomCount();
			for (int i = 0; i < count; i++){
				String label = format(msa.getAtomicSA(i));
				mol.getAtom(i).setExtraLabel(label);
			}
		}
	    return mol;
    }

    /**
     * All calculation state lives in the single msa instance.
     */
    public boolean isMultiThreadedRunEnabled() {
        return false;
    }

    public Set<CalculatorTag> tags() {
        return CalculatorTag.MSA.asSet();
    }
}
