package beldetia.marvin.calculations;

import beldetia.calculations.Charge;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.Ionizer;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Properties;

/**
 * Plugin performing ionization charge calculations by using {@link beldetia.calculations.pka.Ionizer},
 * {@link beldetia.calculations.Charge} and {@link beldetia.calculations.hydrogenize.Hydrogenize} as input providers.
 *
 *
 * @see beldetia.calculations.pka.Ionizer
 * @see beldetia.calculations.Charge
 * @see beldetia.calculations.hydrogenize.Hydrogenize
 */
@PublicApi
public class IonChargePlugin extends CalculatorPlugin {

	/**
	 * Flag for {@link #chgtype} property to return the accumulated charge at an atom.
	 */
	private static final int ACCUMULATED = 0;
	/**
	 * Flag for {@link #chgtype} property to return the total charge at an atom (default).
	 */
	private static final int SINGLE = 1;
	/**
	 * Just the default value of maxions used for the {@link Ionizer}.
	 * @see Ionizer
	 */
	private static final int DEF_MAXIONS = 8;
	/**
	 * Default pH value.
	 */
	private static final double DEF_PH = 7.0;


    /**
     * Reset to DEF_PH in setParameters when no pH is given.
     */
    private double pH = DEF_PH;                 // set
    /**
     * A negative value means min-percent is not set, which selects the main-microspecies mode in
     * run and getResult.
     */
    private double distribution = -1.0;         // set
    private Ionizer ionizer = null;
    private Charge charge = null;
    private int chgtype = SINGLE;               // set
    /**
     * Mutated in place by setParameters: "charge" for the main microspecies, "charges" when
     * min-percent is set.
     */
    private final Object []types = new Object[] {"charge"};   // result types
    /**
     * Indexed as [atom][microspecies] and filled only when min-percent is set.
     */
    private double [][]ioncharges = null;

    public IonChargePlugin() {
        ionizer = new Ionizer();
        charge = new Charge();
    }

    public String getProductName() {
        return "Charge Plugin Group";
    }


    /**
     * Sets the arguments:
     * <ul>
     * <li><tt>pH</tt> - the pH value;</li>
     * <li><tt>max-ions</tt> - The maximum number of ionizable sites allowed in a molecule.
     *		If the molecule has more ionizable sites than specified, the calculation will not be performed.
	 *      If the limit is set to 0, the calculation will be performed on molecules with any amount of ionizable sites.
     *      If <tt>min-percent</tt> is set and the maximum number of ionizable atoms is reached, the acceptable microspecies
     *      are collected using the available ionizable sites</li>
     * <li><tt>min-percent</tt> - value of minimum ionic distribution (%) to collect the acceptable microspecies
	 *      (typically 10% to get the state with charge of the main microspecies).
	 *      If it is set, the ionic charges of all the atoms are collected. If it is not set, only the charge of
	 *      the main microspecies is returned (default). </li>
     * <li><tt>precision</tt> - The maximum number of decimal places used for the result.
     *      The number of decimal places shown will be less if the calculated value can be represented
     *      without rounding error with lower precision.
     *      Value 0 means no limit on the number of decimal places.</li>
     * </ul>
     * @throws PluginException if there is an error in argument processing
     * @param params property set containing the arguments
     */
    public void setParameters(Properties params) throws PluginException {
        String pHstr = params.getProperty("pH");
		// Falls back to the lower-case key when "pH" is missing or empty.
		if(pHstr == null || pHstr.isEmpty()){
			pHstr = params.getProperty("ph");
		}

        if (pHstr != null && pHstr.length() > 0) {
            pH = Double.parseDouble(pHstr);
        }else{
			pH = DEF_PH;
		}

        String maxionsStr = params.getProperty("max-ions");
        // Reset to DEF_MAXIONS on each call when max-ions is missing.
        int maxions = DEF_MAXIONS;
        if (maxionsStr != null && maxionsStr.length() > 0) {
            maxions = Integer.parseInt(maxionsStr);
            // A negative limit is clamped to 0, which means no limit on ionizable sites.
            if(maxions < 0)
                maxions = 0;
        }
        ionizer.setMaxIons(maxions);

        String distributionStr = params.getProperty("min-percent");
        if(distributionStr != null && distributionStr.length() > 0) {
            // Any value, including 0, switches to multi-species mode.
            distribution = Double.parseDouble(distributionStr);
            types[0] = "charges";
        } else {
            distribution = -1.0;
            types[0] = "charge";
        }

        String chgtypeStr = params.getProperty("charge-type");
        // Case-insensitive prefix match, so "acc" and "Accumulated" both select the accumulated
        // charge.
        if(chgtypeStr != null && chgtypeStr.toUpperCase().startsWith("ACC"))
            chgtype = ACCUMULATED;
        else
            chgtype = SINGLE;

		String pr = params.getProperty("precision");
		setDoublePrecision(pr);
    }

    /**
     * Checks the molecule to see if calculation is possible.
     * <i>Throws an exception if calculation cannot be performed - should be checked right after
     * <tt>setMolecule()</tt></i>
     * @param mol the molecule to check for calculation
     * @throws PluginException with an error message if calculation cannot be performed
     */
    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        // R-grouped molecules are rejected after the superclass checks.
        if(isRgrouped(mol))
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
    }

    /**
     * Sets the molecule in internal data structures.
     * @param mol the molecule to set
     * @throws PluginException if the molecule cannot be set
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
        ionizer.setMolecule(mol);
    }

    /**
     * Calculates the microspecies and their distribution
     * depending on the calculation input parameters.
     * @return true if calculation is success
     * @throws PluginException if calculation cannot be performed due to errors
     */
    public boolean run() throws PluginException {
        checkLicense();
        // The microspecies must exist before their distribution at the given pH can be computed.
        ionizer.calcMicroSpecies();
        ionizer.calcMsDistribution(pH);
        if(distribution >= 0.0) {
            // store the charges of the microspecies which reach the given ionic distribution
            // sort the microspecies by distribution (decreasing)

            int count = ionizer.getMicroSpeciesCount();
            int chargeCount = 0;
            // The species are sorted by decreasing distribution, so counting stops at the first
            // one below the threshold. For example, with distributions 60, 30, 10 and 0.5 and
            // min-percent 10, chargeCount is 3.
            while(chargeCount < count) {
                if(ionizer.getSortedMsDistribution(chargeCount) < distribution)
                    break;
                chargeCount++;
            }
            int atomCount = ionizer.getMolecule().getAtomCount();
            // chargeCount may be 0, giving an empty charge array for every atom.
            ioncharges = new double[atomCount][chargeCount];
            for (int i = 0; i < chargeCount; i++) {
                // One Charge instance is reused for each species. The stored array is the only
                // per-species result; getResult reads ioncharges in this mode.
                charge.setMolecule(ionizer.getSortedMicroSpecies(i));
                charge.calcCharges();
                for(int j = 0; j < atomCount; j++)
                    if(chgtype == ACCUMULATED)
                        ioncharges[j][i] = charge.getAccumulatedCharge(j);
                    else
                        ioncharges[j][i] = charge.getTotalCharge(j);
            }
        } else {
            // In the default mode getResult reads charges directly from this Charge instance.
            charge.setMolecule(ionizer.getMainMicroSpecies());
            charge.calcCharges();
        }
        // Success depends only on the critical error flag.
        return !ionizer.getCriticalErrorFlag();
    }

    /**
     * Returns the error message after a failed calculation.
     * <p><i>Call this method only after getting an error return value after
     * <tt>run()</tt>
     * otherwise the result is undefined.</i>
     * @return the error message or an empty string
     */
    public String getErrorMessage() {
        String msg = "";
        // Overflow and critical error messages are joined by a newline; the result is empty if
        // neither applies.
        if(ionizer.getIonOverflowStatus()) {
            msg += "The number of ionizable atoms (" + ionizer.getMaxIonsCounter() + ") exceeds the specified limit (" + ionizer.getMaxIons() + ").";
        }
        if (ionizer.getCriticalErrorFlag()) {
            if(msg.length() > 0)
                msg += "\n";
            msg += "Inconsistent molecular structure.";
        }
        return msg;
    }

    /**
     * Returns the set of available result types as an array.
     * @return an array of all result types for the plugin
     */
    public Object[] getResultTypes() {
        return types;
    }

    /**
     * Returns the result domain type for the specified result type:
     * the atom domain, the result for each index is the calculation
     * result for the atom indexed by index.
     * @return the result domain type
     */
    public int getResultDomain(Object type) {
        // 1 is the atom domain, as documented above.
        return 1;
    }

    /**
     * Returns the count of the <tt>type</tt> result.
     * The count is the number of result values for each result type.
     * @param type the result type
     * @return the count of the calculated results for the <tt>type</tt> result type
     */
    public int getResultCount(Object type) {
        return getAtomCount();
    }

    /**
     * Returns the pH-dependent ionic charge of the atom indexed by <tt>index</tt>.
     * If there are multiple microspecies having the specified distribution,
     * a double array is returned, which contains the charges in the same order as the microspecies.
     * @param type the result type
     * @param index the domain location to get the result for
     * @return the ionization charge
     * @throws PluginException if result cannot be returned because of uncalculated or uncalculable cases
     */
    public Object getResult(Object type, int index) throws PluginException {
        // An index of -1 yields an empty array or NaN instead of a charge.
        index = getAtomIndex(index);
        if(distribution >= 0.0) {
            if(index != -1)
                return ioncharges[index];
            else
                return new double[] {};
        } else {
            if(index != -1) {
                if(chgtype == ACCUMULATED)
                    return Double.valueOf(charge.getAccumulatedCharge(index));
                return Double.valueOf(charge.getTotalCharge(index));
            } else
                return Double.valueOf(NAN);
        }
    }

    /**
     * Returns the result value as String.
     * @param type the result type
     * @param index the domain location to get the result for
     * @param result the result object to convert to String
     * @return the String representation of the result
     * @throws PluginException if result cannot be returned
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof Double) {
            double x = ((Double) result).doubleValue();
            // NaN is shown as an empty string.
            return Double.isNaN(x) ? "" : format(x);
        } else if (result instanceof double[]) {
            String str = "";
            double [] a = (double [])result;
            // Values are comma-joined with NaN left empty. For example, three values with a NaN in
            // the middle give two adjacent commas.
            for(int i = 0; i < a.length; i++) {
                if(i > 0)
                    str += ",";
                str += (Double.isNaN(a[i]) ? "" : format(a[i]));
            }
            return str;
        } else {
            throw new PluginException("Result is not a Double object or double array: " + result);
        }
    }

    /**
     * Standardizes the <tt>mol</tt>ecule containing all Sgroups, before the plugin is run.
     * Explicit hydrogen atoms will be removed as the calculation of charge redistribution
     * could be erroneous with explicit hydrogen atoms.
     * This method is automatically called by the <tt>setMolecule</tt> method.
     * @param mol the molecule to standardize
     */
    public void standardize(Molecule mol) {
        // S-groups are ungrouped before the hydrogen conversion and the superclass
        // standardization.
        mol.ungroupSgroups();
        Hydrogenize.convertExplicitHToImplicit(mol, 49151);
        super.standardize(mol);
    }

}
