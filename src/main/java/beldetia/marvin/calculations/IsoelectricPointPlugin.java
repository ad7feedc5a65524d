package beldetia.marvin.calculations;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.PKaLargeModel;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Calculates the isoelectric point (pI) and the charge distribution by using
 * {@link CalculatorPlugin} and {@link beldetia.calculations.pka.PKaLargeModel}
 * as a basis.
 *
 * @see PKaLargeModel
 */
@PublicApi
public class IsoelectricPointPlugin extends CalculatorPlugin {
    /**
     * Shown as the warning and, when no pI exists, used as a property name on the result molecule.
     */
    private static final String WARNING = "No isoelectric point.";
    private static final double DEF_LOWER = 0.0;
    private static final double DEF_UPPER = 14.0;
    private static final double DEF_STEP = 0.5;

    public static final String TYPE_DISTR = "chargedistr";

    private static final String TYPE_PI = "pI";
    private static final String TYPE_SINGLE_CHARGE = "singlecharge";

    /**
     * Types accepted in the "type" parameter. TYPE_SINGLE_CHARGE is not among them and is set only
     * by setChemicalTermsArgument.
     */
    private static final String []TYPE_RANGE =
            {TYPE_PI, TYPE_DISTR};
    private boolean chargeCalc = true;
    private boolean considerTautomerization = false;

    private PKaLargeModel proteinIonization = null;

    /**
     * The calculated result types as an array of string constants.
     */
    private Object [] types = {TYPE_PI, TYPE_DISTR};

    public IsoelectricPointPlugin() {
        proteinIonization = new PKaLargeModel();
    }

    /**
     * Returns the name of this plugin. Shown in the user interface.
     */
    public String getProductName() {
        return "Protonation Plugin Group";
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        proteinIonization.setProgressMonitor(pmon);
    }

    /**
     * Sets the arguments:
     * <ul>
     * <li><tt>lower</tt> - the lower bound of pH range to calculate at, default: 0</li>
     * <li><tt>upper</tt> - the upper bound of pH range to calculate at, default: 14</li>
     * <li><tt>step</tt> - the step size measured in pH unit for the pH range to calculate at, default: 0.5</li>
     * <li><tt>pH</tt> - the pH value for which the ionization properties are calculated at. This overrides the pH range.</li>
     * <li><tt>chargedistr</tt> - boolean value indicating the calculation of ionization properties</li>
     * <li><tt>considertautomerization</tt> - if this parameter is set to true the plugin will run the tautomer major microstate
     *                                        method of TautomerizationPlugin on the input molecule which can be useful in some cases but note that
     *			              the major microstate method does not consider the keto enol tautomerization.</li>
     * <li><tt>precision</tt> - The maximum number of decimal places used for the result.
     *      The number of decimal places shown will be less if the calculated value can be represented
     *      without rounding error with lower precision.
     *      Value 0 means no limit on the number of decimal places.</li>
     * </ul>
     *
     * @param params property set containing the arguments
     * @throws PluginException if there is an error in argument processing
     */
    public void setParameters(Properties params) throws PluginException {
        // Precision is applied before any pH parsing, so it is set even if a later value fails to
        // parse.
        String pr = params.getProperty("precision");
        setDoublePrecision(pr);

        // A single pH overrides the whole range, and lower, upper and step are then ignored.
        String pHstr = params.getProperty("pH");
        if (pHstr != null && pHstr.length() > 0) {
            // NumberFormatException is unchecked and propagates to the caller.
            double pH = Double.parseDouble(pHstr); // Exception is OK here
            setpH(pH);
        } else {
            // Range
            double lower = DEF_LOWER;
            String lstr = params.getProperty("lower");
            if (lstr != null && lstr.length() > 0) {
                lower = Double.parseDouble(lstr);
            }
            double upper = DEF_UPPER;
            String ustr = params.getProperty("upper");
            if (ustr != null && ustr.length() > 0) {
                upper = Double.parseDouble(ustr);
            }
            // Reversed bounds are swapped. For example, lower 10 and upper 2 become the range 2 to
            // 10.
            if (upper < lower) {
                // Switch them
                double tmp = lower; // Tmp storage
                lower = upper;
                upper = tmp;
            }
            double step = DEF_STEP;
            String sstr = params.getProperty("step");
            if (sstr != null && sstr.length() > 0) {
                step = Double.parseDouble(sstr);
                // A negative step is used by its absolute value, so -0.5 becomes 0.5. Zero is
                // rejected because it would not advance through a range.
                if (step < 0) {
                    step = -step;
                } else if (step == 0) {
                    throw new PluginException("Step size is zero.");
                }
            }
            setpHLower(lower);
            setpHUpper(upper);
            setpHStep(step);
        }

        // The distribution stays on unless the value is exactly "false", ignoring case; a missing
        // value keeps it on.
        chargeCalc = !"false".equalsIgnoreCase(params.getProperty(TYPE_DISTR));
        String chtypes = params.getProperty("type");
        if (chtypes == null) {
            // The default type list is "pI,chargedistr" when the distribution is on, otherwise
            // "pI".
            chtypes = chargeCalc ? "pI"+","+TYPE_DISTR : "pI";
        }

		// Only "true", ignoring case, enables the tautomer step; any other value disables it.
		setConsiderTautomerization("true".equalsIgnoreCase(params.getProperty("considertautomerization")));

        // Tokens are not trimmed, so each token is passed to checkType exactly as written between
        // the commas.
        StringTokenizer st = new StringTokenizer(chtypes, ",");
        types = new Object[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            checkType(token, TYPE_RANGE);
            types[i++] = token;
        }

        setKeepHydrogens(params);
    }

    /**
     * Sets the pH given by the argument string and sets the result type
     * to the single charge type.
     *
     * @throws PluginException if the argument is not a pH value
     */
    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        try {
            setpH(Double.parseDouble(arg));
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid pH: "+arg);
        }
        // Replaces any type list with the single charge type.
        types = new String[] {TYPE_SINGLE_CHARGE};
    }

    public boolean isChargeCalc() {
        return chargeCalc;
    }

    public void setpHLower(double lower) {
        proteinIonization.setpHL(lower);
    }

    public void setpHUpper(double upper) {
        proteinIonization.setpHU(upper);
    }

    public void setpHStep(double step) {
        proteinIonization.setpHS(step);
    }

    /**
     * A single pH is a zero-width range with step 0. The parameter path rejects step 0, so it only
     * arises here.
     */
    public void setpH(double pH) {
        proteinIonization.setpHL(pH);
        proteinIonization.setpHU(pH);
        proteinIonization.setpHS(0.0);
    }
    /**
     * @deprecated May be removed from API
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private boolean setpHAndReturn(double pH) {
        // The return value of setpHL tells getResult(Object, String) whether a recalculation is
        // needed.
        boolean changed = proteinIonization.setpHL(pH);
        proteinIonization.setpHU(pH);
        proteinIonization.setpHS(0.0);
        return changed;
    }

	public void setConsiderTautomerization(boolean considerTautomerization) {
		this.considerTautomerization = considerTautomerization;
	}

    /**
     * Checks the molecule to see if calculation is possible.
     * <i>Throws an exception if calculation cannot be performed - should be checked right after
     * <tt>setMolecule()</tt></i>
     * @param mol the molecule to check for calculation
     * @throws PluginException with an error message if calculation cannot be performed
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        if (mol.isQuery())
            throw new PluginException(getQueryMoleculeErrorMessage(mol));
        if (containsPseudoAtom(mol))
            throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
        if (containsSRUSgroup(mol))
            throw new PluginException("Calculation result is not defined for molecules with SRU S-groups.");
        if(containsMulticenterSgroup(mol))
            throw new PluginException("Calculation result is not defined for molecules with multicenter S-groups.");
        if(isRgrouped(mol))
            throw new PluginException("Calculation is not defined for molecules with R-groups.");
    }

    /**
     * Sets the molecule for the ionization calculations.
     * @param mol The input molecule for which further calculation can be done.
     * @throws PluginException if an internal error occurs
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
        proteinIonization.setMolecule(mol);
    }

	/**
	 * Creates the modified input molecule which is used at the ionic distribution. If
	 * <code>considerTautomerization</code> is true the result of the tautomer major microstate
	 * calculation, otherwise the original molecule is returned.
	 *
	 * @param mol The original input molecule.
	 * @throws PluginException if an error occurs during the calculation of {@link TautomerizationPlugin}.
	 */
	@Override
	protected final Molecule createModifiedInputMolecule(Molecule mol) throws PluginException {
		if (considerTautomerization) {
			//use the major microstate calculation of tautomerization plugin
			TautomerizationPlugin plugin = new TautomerizationPlugin();
			// The tautomer calculation runs under this license environment name instead of its
			// own.
			plugin.setLicenseEnvironment("LicenseEnvironmentForPartitioningPluginGroup");
			plugin.setMolecule(mol);
			plugin.setWigglyBondVisibility(false);
			// Only the major tautomer is taken, with charges protected and no partial
			// neutralization, so the ionization starts from the dominant neutral form.
			plugin.setTakeMajorTautomer(true);
            plugin.setTakePartialNeutralization(false);
			plugin.setProtectCharge(true);
			plugin.run();
			// Index 0 is the major tautomer's structure.
			Molecule majorTautomer = plugin.getStructure(0);
			//the new molecule need to be standardized (this is done in the super.run() but
			//the ionization will run also after this step and it is based on this molecule)
			standardize(majorTautomer);
			return majorTautomer;
		}
		return mol;
	}


    /**
     * Distributes the charge on the given molecule.
     * @return true if calculation is success
     * @throws PluginException if calculation cannot be performed
     */
    public boolean run() throws PluginException {
        checkLicense();
        // Success depends only on the critical error flag, so a missing pI (NaN) still counts as
        // success.
        proteinIonization.calcIsoelectricPoint();
        return !proteinIonization.getCriticalErrorFlag();
    }

    /**
     * Returns the error message after a failed calculation.
     * <p><i>Call this method only after getting an error return value after
     * <tt>run()</tt>
     * otherwise the result is undefined.</i>
     * @return the error message or an empty string
     */
    public String getErrorMessage() {
        if (proteinIonization.getCriticalErrorFlag())
            return  "Inconsistent molecular structure.";
        return  "";
    }

    /**
     * Returns the calculated pI or <tt>NaN</tt>.
     */
    public double getpI() {
        return proteinIonization.getpI();
    }

    /**
     * Returns the pKa values on both ends of the pH region where the isoelectric
     * point is.
     */
    public double[][] getpKaOfpI() {
        return proteinIonization.getpKaOfpI();
    }

    /**
     * Returns the pH points, at which the charge distribution is calculated.
     */
    public double[] getpHs() {
        return proteinIonization.getpHPoints();
    }

    /**
     * Returns the charge distribution at each pH point.
     */
    public double[] getChargeDistribution() {
        return proteinIonization.getChargepHDistribution();
    }

    /**
     * Returns the positive and negative charge distribution at each pH point.
     */
    public double[][] getChargePlusMinusDistribution() {
        return proteinIonization.getNPChargepHDistribution();
    }

    /**
     * Returns the array of available result types of this plugin.
     */
    public Object[] getResultTypes() {
        return  types;
    }

    /**
     * Returns the result domain (global).
     */
    public int getResultDomain(Object type) {
        // 2 is the global domain: one value per result type.
        return  2;
    }

    /**
     * Returns the number of available results.
     */
    public int getResultCount(Object type) {
        return  1;
    }

    /**
     * Returns the result object. The result object type depends on the calculated
     * result type.
     *
     * @param type the result type, which can be <tt>TYPE_PI</tt>,
     * <tt>TYPE_DISTR</tt> or <tt>TYPE_SINGLE_CHARGE</tt>
     */
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        // Type names are matched ignoring case. The distribution is returned as the pair {pH
        // points, charges}.
        if(typestr.equalsIgnoreCase(TYPE_DISTR))
            return new double[][] {getpHs(), getChargeDistribution()};
        else if(typestr.equalsIgnoreCase(TYPE_PI))
            return Double.valueOf(getpI());
        else if(typestr.equalsIgnoreCase(TYPE_SINGLE_CHARGE))
            return Double.valueOf(getChargeDistribution()[0]);
        else
            throw new PluginException("Unknown type: "+type);
    }

	/**
	 * Returns the charge at the requested pH value.<p>
	 * The type is not examined, only the argument of the method is used.
	 * @param type the calculation type
	 * @param arg the pH value at which the result is returned.
	 * @return the charge at the given pH
	 * @throws PluginException if the argument is not a pH value or in case of an internal error
	 * @see #TYPE_SINGLE_CHARGE
	 * @deprecated May be removed from API
	 */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public Object getResult(Object type, String arg) throws PluginException {
		double pH = Double.NaN;
		try {
			pH = Double.parseDouble(arg);
		} catch(NumberFormatException e) {
			throw new PluginException("Argument string is not a pH value: "+arg);
		}
		// Double.parseDouble accepts "NaN", and that case returns at once without changing the pH.
		if (Double.isNaN(pH)) {
			return Double.NaN;
		}
		boolean changed = setpHAndReturn(pH);
		// The calculation is redone only when the pH changed; otherwise the previous distribution
		// is reused.
		if (changed) {
			setMolecule(proteinIonization.getMolecule());
			run();
		}
		return getChargeDistribution()[0];
	}

    /**
     * Returns the result in human readable format. The type of parameter
     * <tt>result</tt> depends on the given result type. Returns an empty string
     * if the result is <tt>Double.NaN</tt> in case of <tt>TYPE_PI</tt> and
     * <tt>TYPE_SINGLE_CHARGE</tt>.
     *
     * @throws PluginException if <tt>result</tt> is not in the correct format
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (type.toString().equalsIgnoreCase(TYPE_DISTR)) {
            if (!(result instanceof double[][])) {
                throw new PluginException("Result is not a double[][] object: "+result);
            }
            return format((double[][])result, 3);
        }

        if (!(result instanceof Double)) {
            throw new PluginException("Result is not a Double object: "+result);
        }
        double x = ((Double)result).doubleValue();
        if (Double.isNaN(x)) {
            return  "";
        }
        return  format(x);
    }

    /**
     * Returns the string of the result type.
     */
    public String getTypeString(Object type) {
        String typestr = type.toString();
        // The distribution type gets the display label "Charge"; other types are shown as given.
        if(typestr.equalsIgnoreCase(TYPE_DISTR)) {
            return  "Charge";
        } else {
            return type.toString();
        }
    }


    /**
     * Returns a warning message to display in user interface.
     * Currently the warning is "No isoelectric point." when
     * charge distribution is not requested and the pI is not found.
     */
    public String getWarningMessage() {
        // The warning applies only when no distribution was requested and no pI was found.
        if (!isChargeCalc() && Double.isNaN(getpI())) {
            return  WARNING;
        }
        return  "";
    }

    /**
     * Returns the result molecule with the properties shown in user interface.
     * The pI is written to the template property <tt>pI</tt>.
     */
    public beldetia.struc.Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
        double pI = getpI();
        // When there is no pI, the warning text itself becomes a property name with an empty
        // value.
        if (!Double.isNaN(pI))
            mol.setProperty("pI", format(pI));
        else
            mol.setProperty(WARNING, "");

        // Restores explicit hydrogens that standardize converted to implicit ones.
        if (keepHydrogens)
            restoreExplicitHydrogens(mol);

        return  mol;
    }

    /**
     * Standardizes the molecule: ungroups all s-groups, removes explicit hydrogens,
     * standardize the charged moieties (see {@link #standardizeIonicGroups(beldetia.struc.Molecule) }),
     * rearomatizes to default aromatization method,
     * sets stereo flags.<br>
     * This method is automatically called by the superclass if
     * <tt>setMolecule()</tt> is called.
     *
     * @see #setInputMolecule(Molecule)
     * @param mol molecule to be standardized
     */
    public void standardize(Molecule mol) {
        mol.ungroupSgroups();
        // Explicit hydrogens are made implicit before the ionic groups are standardized and the
        // molecule is aromatized.
        Hydrogenize.convertExplicitHToImplicit(mol, 49151);
        standardizeIonicGroups(mol);
        // Dearomatizing first means the aromatize call rebuilds aromaticity in the same way
        // whatever form the input had.
        mol.dearomatize();
        mol.aromatize(1);
        // Sets the stereo (wiggly bond) flags after aromatization, once the bond types are final.
        CleanUtil.setCTWigglyBond(mol);
    }

    public void setKeepExplicitHydrogens(boolean keepExplicitHydrogens) {
        this.keepHydrogens = keepExplicitHydrogens;
    }

    @Override
    public Set<CalculatorTag> tags() {
        return CalculatorTag.ISOELECTRICPOINT.asSet();
    }
}
