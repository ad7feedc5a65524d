package beldetia.marvin.calculations;

import beldetia.calculations.Interaction;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.EnumTools;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Class that calculates the H bond donor and H bond acceptor atoms/sites of a
 * molecule using the <code>Interaction</code> class.
 * <p>
 * Main characteristics of the calculated H bond donor, acceptor sites:
 * <ul>
 * <li>value 0 - atom is not an H bond donor/acceptor</li>
 * <li>value greater than 0 - atom is an H bond donor/acceptor site</li>
 * </ul>
 *
 * @see Interaction
 */
@PublicApi
public class HBDAPlugin extends MajorMicrospeciesAccessorPlugin {
    
    private static final String WARNING = "No H bond donor/acceptor atoms found.";
    /**
     * Threshold below which the major species counts are considered negligible.
     */
    public static final double EPSILON = 0.1;
    private static final double DEF_LOWER = 0.0;
    private static final double DEF_UPPER = 14.0;
    private static final double DEF_STEP = 0.5;
    
    public static final String ACCEPTOR_SIGN = "A";
    public static final String DONOR_SIGN = "D";

    private static final String[] TYPE_RANGE = new String[]{"don", "acc", "donsitecount", "accsitecount", "donorcount", "acceptorcount", "msdon", "msacc"};
    private Object[] types = new Object[]{"don", "acc", "donsitecount", "accsitecount", "donorcount", "acceptorcount"};
    
    // pH range for major species counting
    private double lower = DEF_LOWER;
    private double upper = DEF_UPPER;
    private double step = DEF_STEP;

    private boolean mscalc = false;
    //  microspecies calculated values
    private double[] mspHs = null;
    private double[] msacceptors = null;
    private double[] msdonors = null;
    
    private Interaction interaction = null;
    
    /**
     * Constructs the plugin.
     */
    public HBDAPlugin() {
        super();
        interaction = new Interaction();
    }

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }


    /**
     * Returns the name of the licensed product
     *
     * @return the name of the product
     */
    public String getProductName() {
        return "HBDA Plugin";
    }
    
    @Override
    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params); 
        
        // major species counting over a pH range
        mscalc = "true".equalsIgnoreCase(params.getProperty("mscalc"));

        // type of statistics
        String chtypes = params.getProperty("type");
        if (chtypes != null) {
            String[] typeArray = chtypes.split(",");
            List<String> typeList = new ArrayList<>();
            for (int i=0; i < typeArray.length; i++) {
                String type = typeArray[i];
                if (type.isEmpty()) {
                    continue;
                }
                if ("acceptor".equalsIgnoreCase(type)) {
                    typeList.add("acc");
                } else if ("donor".equalsIgnoreCase(type)) {
                    typeList.add("don");
                } else if ("accAll".equalsIgnoreCase(type)) {
                    typeList.add("acc");
                    typeList.add("acceptorcount");
                    typeList.add("accsitecount");
                    // The "ms" extras are added only if "mscalc" was set in this same parameter
                    // set. Its value is parsed above, before the type list.
                    if (mscalc) {
                        typeList.add("msacc");
                    }
                } else if ("donAll".equalsIgnoreCase(type)) {
                    typeList.add("don");
                    typeList.add("donorcount");
                    typeList.add("donsitecount");
                    if (mscalc) {
                        typeList.add("msdon");
                    }
                } else {
                    checkType(type, TYPE_RANGE);
                    // Asking for an "ms" type switches on major species counting even when
                    // "mscalc" was not given.
                    if (type.startsWith("ms")) {
                        this.mscalc = true;
                    }
                    typeList.add(type); 
                } 
            }
            // When "type" is given, this list replaces the defaults entirely. An empty or
            // all-comma value leaves no result types at all.
            types = typeList.toArray();
        }

        // precision
        String pr = params.getProperty("precision");        
        setDoublePrecision(pr);
        
        // The pH range is read only when major species counting is on. Otherwise the lower, upper
        // and step values from earlier calls stay as they were.
        if (mscalc) {
            if (Double.isNaN(getpH())) {
                // pH range
                String lstr = params.getProperty("lower");
                if (lstr != null && lstr.length() > 0) {
                    lower = Double.parseDouble(lstr);
                } else {
                    lower = DEF_LOWER;
                }
                String ustr = params.getProperty("upper");
                if (ustr != null && ustr.length() > 0) {
                    upper = Double.parseDouble(ustr);
                } else {
                    upper = DEF_UPPER;
                }
                // Reversed bounds are swapped rather than rejected, so lower <= upper always holds
                // after parsing.
                if (upper < lower) {
                    double tmp = lower;
                    lower = upper;
                    upper = tmp;
                }
                // pH step
                String sstr = params.getProperty("step");
                if (sstr != null && sstr.length() > 0) {
                    step = Double.parseDouble(sstr);
                    if (step < 0) {
                        step = -step;
                    } else if (step == 0 && lower != upper) {
                        throw new PluginException("Step size is zero.");
                    }
                } else {
                    step = DEF_STEP;
                }
            } else {
                lower = getpH();
                upper = getpH();
                step = 0;
            }
        }

        // control the calculation
        setExcludeSulfur("true".equalsIgnoreCase(params.getProperty("excludesulfur", "true")));
        setExcludeHalogens("true".equalsIgnoreCase(params.getProperty("excludehalogens", "true")));
    }   
    
    /**
     * Each of these three setters also calls setMsCalc(true), which resets the result types to the
     * full list including the "ms" entries.
     */
    public void setpHLower(double lower) {
        this.lower = lower;
        setMsCalc(true);
    }
    
    public void setpHUpper(double upper) {
        this.upper = upper;
        setMsCalc(true);
    }
    
    public void setpHStep(double step) {
        this.step = step;
        setMsCalc(true);
    }
    
    /**
     * Sets and saves a flag indicating whether major species counting has to be done or not.
     *
     * @param mscalc Flag for major species calculation.
     */
    public void setMsCalc(boolean mscalc) {
        this.mscalc = mscalc;
        if (mscalc) {
            types = new Object[]{"don", "acc", "donsitecount",
                    "accsitecount", "donorcount", "acceptorcount", "msdon", "msacc"};
        }  else {
            types = new Object[]{"don", "acc", "donsitecount",
                    "accsitecount", "donorcount", "acceptorcount"};
        }
    }    

    /**
     * Checks whether the default calculation is performed or microspecies major species calculation.
     *
     * @return TRUE if microspecies major species calculation is done, and FALSE otherwise.
     */
    public boolean isMsCalc() {
        return mscalc;
    }      

    // check if molecule contains R-groups or not
    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }
    

    protected void setInputMolecule(Molecule mol)
        throws PluginException {
        interaction.setMolecule(mol);
    }
   
    /**
     * Sets whether sulfur atoms are excluded during the calculation or not.
     *
     * @param e <CODE>true</CODE> if sulfur atoms are excluded during the calculation of H bond donors/acceptors,
     *          <CODE>false</CODE> otherwise.
     */
    public void setExcludeSulfur(boolean e) {
        interaction.setExcludeSulfur(e);
    }

    /**
     * Sets whether halogen atoms are excluded during the calculation or not.
     *
     * @param e <CODE>true</CODE> if halogen atoms are excluded during the calculation of H bond donors/acceptors,
     *          <CODE>false</CODE> otherwise.
     */
    public void setExcludeHalogens(boolean e) {
        interaction.setExcludeHalogens(e);
    }
    
    public boolean run() throws PluginException {
        checkLicense();
        // calculate major species result
        if (mscalc) {
            // Number of sampled pH points, both ends included: lower 0, upper 14 and step 0.5 give
            // floor(28) + 1 = 29. When lower equals upper and step is 0, the division is 0/0,
            // which gives NaN, and casting NaN to int yields 0, so count is 1. A zero step with a
            // non-zero range yields Infinity, which casts to Integer.MAX_VALUE and overflows when
            // 1 is added.
            int count = (int) Math.floor((upper - lower) / step) + 1;
            // The buffers are reused while the point count stays the same, so arrays already
            // returned by earlier getters are copies and are not overwritten.
            if (mspHs == null || mspHs.length != count) {
                mspHs = new double[count];
                msacceptors = new double[count];
                msdonors = new double[count];
            }
            // pH advances by repeated addition, so floating-point error can build up. With step
            // 0.1 the last sampled value may differ slightly from upper.
            double pH = lower;
            for (int i=0; i < msacceptors.length; i++) {
                interaction.calcAcceptorDonorCount(pH);
                mspHs[i] = pH;
                msacceptors[i] = interaction.getAcceptorSiteCountOfMacroState();
                msdonors[i] = interaction.getDonorSiteCountOfMacroState();
                pH += step;
            }
        }
        // default calculation, independent of pH
        interaction.calcAcceptorDonorCount();   
        return !interaction.getCriticalErrorFlag();
    }    
        
    @Override
    public String getErrorMessage() {
        if (interaction.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        return "";
    }
        
    public String getWarningMessage() {
        int count = 0;
        // Adds the atom count once for every requested type containing "acc" or "don". The warning
        // appears only when every requested kind has no atoms. The sum is used only to test for
        // zero.
        for (int i=0; i < types.length; i++) {
            String typestr = types[i].toString().toLowerCase();
            if (typestr.contains("acc")) {
                count += getAcceptorAtomCount();
            } 
            if (typestr.contains("don")) {
                count += getDonorAtomCount();
            }
        }
        return count == 0 ? WARNING : "";
    }

    /**
     * Returns a copy of the stored values. This fails with a NullPointerException if run() has not
     * yet performed a major species calculation.
     */
    public double[] getpHs() {
        double[] r = new double[mspHs.length];
        for (int i=0; i < mspHs.length; i++) {
            r[i] = mspHs[i];
        }
        return r;
    }
    
    public double[] getMsAcceptorCounts() {
        double[] r = new double[msacceptors.length];
        for (int i=0; i < msacceptors.length; i++) {
            r[i] = msacceptors[i];
        }
        return r;        
    }    
     
    public double[] getMsDonorCounts() {
        double[] r = new double[msdonors.length];
        for (int i=0; i < msdonors.length; i++) {
            r[i] = msdonors[i];
        }
        return r;        
    }
    
    /**
     * Gets the number of acceptor sites.
     *
     * @param index the index of the atom of the underlying <code>Molecule</code>
     *
     * @return the count (or -1 if Molecule doesn't contain an atom with the given index) of acceptor sites.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getAcceptorCount(int index) {
        return getAcceptorSiteCount(index);
    }

    /**
     * Gets the number of acceptor sites.
     *
     * @param index the index of the atom of the underlying <code>Molecule</code>
     *
     * @return the count (or -1 if Molecule doesn't contain an atom with the given index) of acceptor sites.
     */
    public int getAcceptorSiteCount(int index) {
        // getAtomIndex maps the given index into the microspecies atom list. -1 means there is no
        // matching atom.
        int atomIndex = getAtomIndex(index);
        if (atomIndex == -1) return -1;
        return interaction.getAcceptorSiteCountListOfMicrospecies()[atomIndex];
    }

    /**
     * Gets the number of donor sites.
     *
     * @param index the index of the atom in the <code>Molecule</code>
     *
     * @return the count (or -1 if Molecule doesn't contain an atom with the given index) of donor sites.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getDonorCount(int index) {
        return getDonorSiteCount(index);
    }

    /**
     * Gets the number of donor sites.
     *
     * @param index the index of the atom in the <code>Molecule</code>
     *
     * @return the count (or -1 if Molecule doesn't contain an atom with the given index) of donor sites.
     */
    public int getDonorSiteCount(int index) {
        int atomIndex = getAtomIndex(index);
        if (atomIndex == -1) return -1;
        return interaction.getDonorSiteCountListOfMicrospecies()[atomIndex];
    }

    /**
     * Gets the number of acceptor sites in the whole Molecule.
     *
     * @return the count of acceptor sites.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getAcceptorCount() {
        return getAcceptorSiteCount();
    }

    /**
     * Gets the number of acceptor sites in the whole Molecule.
     *
     * @return the count of acceptor sites.
     */
    public int getAcceptorSiteCount() {
        return interaction.getAcceptorSiteCountOfMicrospecies();
    }

    /**
     * Gets the number of donor sites in the whole Molecule.
     *
     * @return the count of donor sites.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int getDonorCount() {
        return interaction.getDonorSiteCountOfMicrospecies();
    }

    /**
     * Gets the number of donor sites in the whole Molecule.
     *
     * @return the count of donor sites.
     */
    public int getDonorSiteCount() {
        return interaction.getDonorSiteCountOfMicrospecies();
    }

    /**
     * Gets the number of acceptor atoms in the whole Molecule.
     *
     * @return the count of acceptor atoms.
     */
    public int getAcceptorAtomCount() {
        return interaction.getAcceptorAtomCountOfMicrospecies();
    }

    /**
     * Gets the number of donor atoms in the whole Molecule.
     *
     * @return the count of donor atoms.
     */
    public int getDonorAtomCount() {
        return interaction.getDonorAtomCountOfMicrospecies();
    }
    
    public Object[] getResultTypes() {
        return types;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected void setGUIMode(boolean guimode) {}
	
    // 1: atom domain, 2: molecule domain
    public int getResultDomain(Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.startsWith("ms") || typestr.endsWith("count")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getResultCount(Object type) {
        String typestr = type.toString().toLowerCase();
        // Only the per-atom types produce one result per atom; every other type produces a single
        // result.
        if (!typestr.equals("acc") && !typestr.equals("don") && !typestr.equals("accdon")) {
            return 1;
        } else {
            return getAtomCount();
        }
    }

    public Object getResult(Object type, int index)
        throws PluginException {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("msacc")) {
            return new double[][]{getpHs(), getMsAcceptorCounts()};
        } else if (typestr.equals("msdon")) {
            return new double[][]{getpHs(), getMsDonorCounts()};
        } else if (typestr.equals("accsitecount")) {
            return getAcceptorSiteCount();
        } else if (typestr.equals("donsitecount")) {
            return getDonorSiteCount();
        } else if (typestr.equals("acceptorcount")) {
            return getAcceptorAtomCount();
        } else if (typestr.equals("donorcount")) {
            return getDonorAtomCount();
        } else if (typestr.equals("acc")) {
            int a = getAcceptorSiteCount(index);
            if (a == -1) {
                return NAN;
            }
            return a;
        } else if (typestr.equals("don")) {
            int d = getDonorSiteCount(index);
            if (d == -1) {
                return NAN;
            }
            return d;
        } else if (typestr.equals("accdon")) {
            int a = getAcceptorSiteCount(index);
            int d = getDonorSiteCount(index);
            // Returns NaN only if both lookups fail. If just one fails, its -1 loses to the other
            // value in max.
            if (a == -1 && d == -1) {
                return NAN;
            }
            return Math.max(a, d);
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    public String getResultAsString(Object type, int index, Object result)
        throws PluginException {
        if (result instanceof Double) {
            return format(((Double) result).doubleValue());
        } else if (result instanceof Integer) {
            return String.valueOf(((Integer) result).intValue());
        } else if (result instanceof double[][]){
            // A major species table is formatted with 3 as the second argument.
            return format((double[][]) result, 3);
        }
        throw new PluginException("Result is not a double[][] or a numerical object: " + result);
    }

	@Override
    public int getResultAsRGB(Object type, int index, Object result) throws PluginException {
		String typestr = type.toString().toLowerCase();
		if (typestr.contains("acc")) {
			return 0xff0000;
		} else {
			return 0x0000ff;
		}

	}

	public long getResultsAsRGB(Object type, int index, Object result) throws PluginException {
        String typestr = type.toString().toLowerCase();
        // The index is mapped through getAtomIndex here to detect a missing atom. The accdon branch
        // passes the original index to the site-count getters, which map it themselves.
        int atomIndex = getAtomIndex(index);
        if (typestr.equals("accdon")) {
            if (atomIndex == -1) return 0x000000;
            int acceptor = getAcceptorSiteCount(index);
            int donor = getDonorSiteCount(index);
            if (acceptor == 0 && donor == 0) {
                return 0x000000;
            } else if (acceptor != 0 && donor != 0) {
                // two colors packed: first label color in the low 32 bits, second in the high 32 bits
                return acceptor > donor ? 0xff00ff0000L : 0xff0000000000ffL;
            } else {
                return acceptor != 0 ? 0xff0000 : 0x0000ff;
            }
        } else {
            return getResultAsRGB(type, atomIndex, result);
        }
	}

	public String getResultsAsString(Object type, int index, Object result) throws PluginException {
        String typestr = type.toString().toLowerCase();
		if (typestr.equals("accdon")) {
            int atomIndex = getAtomIndex(index);
            if (atomIndex == -1) return "";
            int acceptor = getAcceptorSiteCount(index);
			int donor = getDonorSiteCount(index);
			if (acceptor == 0 && donor == 0) {
				return ""; 
            } else if (acceptor != 0 && donor != 0) {
				// The larger count's sign comes first. On a tie, the donor sign leads.
				return acceptor > donor ? ACCEPTOR_SIGN + "|" + DONOR_SIGN :
                    DONOR_SIGN + "|" + ACCEPTOR_SIGN;
            } else {
                return acceptor != 0 ? ACCEPTOR_SIGN : DONOR_SIGN;
            }
		} else if (typestr.equals("acc") && result instanceof Integer) {
            int value = ((Integer) result).intValue();
            return value == 0 ? "" : ACCEPTOR_SIGN;
		} else if (typestr.equals("don") && result instanceof Integer) {
            int value = ((Integer) result).intValue();
            return value == 0 ? "" : DONOR_SIGN;
        } else {
            return getResultAsString(type, index, result);
        }
	}
	
	public String getTypeString(Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("accsitecount")) {
            return "Acceptor sites";
        } else if (typestr.equals("acceptorcount")) {
            return "Acceptor count";
        } else if (typestr.equals("msacc")) {
            return "Acc";
        } else if (typestr.equals("donsitecount")) {
            return "Donor sites";
        } else if (typestr.equals("donorcount")) {
            return "Donor count";
        } else if (typestr.equals("msdon")) {
            return "Don";
		} else {
			return "H bond donor/acceptor sites";
		}
	}

    public boolean isNegligibleResult(Object type, int index, Object result) throws PluginException {
        String typestr = type.toString().toLowerCase();
        // Only major species tables can be negligible. A table is negligible when every count in
        // its second row is below EPSILON.
        if (!typestr.startsWith("ms")) return false;
        if (!(result instanceof double[][])) {
            throw new PluginException("Result is not a double[][] object: " + result);
        }
        double[] c = ((double[][]) result)[1];
        for (int i=0; i < c.length; i++) {
            if (c[i] >= EPSILON) return false;
        }
        return true;
    }

    public Molecule getResultMolecule() throws PluginException {
        List<String> atomDomains = new ArrayList<>();
        Molecule mol = getDisplayMolecule();
        // molecule properties
        for (int t=0; t < types.length; t++) {
            Object type = types[t];
            if (getResultDomain(type) == 1) {
                atomDomains.add(type.toString());
            } else {
                String typestr = type.toString().toLowerCase();
                // Major species results are pH/count tables, not single values, so they are not
                // stored as molecule properties.
                if (!typestr.startsWith("ms")) {
                    Object result = getResult(type, 0);
                    mol.setProperty(type.toString(), getResultAsString(type, 0, result));
                }
            }
        }
        // atom labels+rgbs
        String atomPropertyKey = "";
        if (atomDomains.contains("acc")) atomPropertyKey = "acc";
        if (atomDomains.contains("don")) atomPropertyKey += "don";
        if (atomPropertyKey.isEmpty()) return mol;
        // Atoms are visited from the last index down to the first. Each atom's extra label is
        // replaced by the calculated label, with any existing label placed in front of it.
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            Object result = getResult(atomPropertyKey, i);
            String label = getResultsAsString(atomPropertyKey, i, result);
            long rgbs = getResultsAsRGB(atomPropertyKey, i, result);
            String atomLabel = mol.getAtom(i).getExtraLabel();
            if (atomLabel != null && atomLabel.length() > 0) {
                label = atomLabel + "|" + label;
                // The existing label comes first, so its colour stays in the low 32 bits and the
                // new colour is shifted to the high half. A packed two-colour value shifted by 32
                // loses its upper part.
                rgbs = mol.getAtom(i).getExtraLabelColor() + (rgbs << 32);
            }
            mol.getAtom(i).setExtraLabel(label);
            mol.getAtom(i).setExtraLabelColor(rgbs);
        }
        return mol;
    }
    
    /**
     * The microspecies tag is included only while major species counting is on.
     */
    public Set<CalculatorTag> tags() {
        return mscalc
                ? EnumTools.setOf(CalculatorTag.HBDA, CalculatorTag.HBDA_MICROSPECIES)
                : CalculatorTag.HBDA.asSet();
    }
}
