package beldetia.marvin.calculations;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.pka.PKaLargeModel;
import beldetia.calculations.pka.PKaTrainingResult;
import beldetia.calculations.training.TrainerUtils;
import beldetia.common.util.MProgressMonitor;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Calculator plugin for protonation and pKa calculations. <br>
 * It calculates several different values, which can be retrieved with the {@link #getResult(Object, int)} method:
 *<ul>
 *     <li><b>pKa</b>: the calculated pKa values and the ionizable atoms associated with them</li>
 *     <li><b>acidic</b>: the calculated acidic pKa values and the ionizable atoms associated with them</li>
 *     <li><b>basic</b>: the calculated basic pKa values and the ionizable atoms associated with them</li>
 *     <li><b>msdistr</b>: the calculated protonation distributions for a range of pH values</li>
 * </ul>
 * <p>
 * Note that: <i>microspecies</i> and <i>protonation states</i> are equivalent terms.<br>
 * <p>
 * Each of the getResult() calls return an Object result, which can be processed with various methods of this class.
 * For example:
 * <pre>{@code
 * // create the plugin
 * pKaPlugin pka = new pKaPlugin();
 *
 * // set required parameter values
 * pka.setProgressMonitor(pmon);
 * pka.setMolecule(mol);
 * pka.setMsCalc(true); // for calculating the protonation distribution
 * pka.setpHLower(0.0);
 * pka.setpHUpper(14.0);
 * pka.setpHStep(0.5);
 *
 * // run the plugin
 * pka.run();
 *
 * // the getResult returns an Object, which can be processed
 * // with various methods of this class
 * Object result = pka.getResult(TYPE_DISTR, 0);
 *
 * // print out the result as a string
 * System.out.println("Result: " + pka.getResultAsString(TYPE_DISTR, 0, result));
 * }
 * </pre>
 */
@PublicApi
@HasSpecialLicenseRule
public class pKaPlugin extends CalculatorPlugin {

    private static final String WARNING = "No ionizable atoms found.";

    public final static int ACIDIC = -1;
    public final static int BASIC = 1;
    public final static String TYPE_DISTR = "msdistr";
    
    public static final int STATICpKaPREFIX = 1;
    public static final int DYNAMICpKaPREFIX = 2;

    private static final String[] TYPE_RANGE = new String[]{
            "pka", "acidic", "basic", TYPE_DISTR
    };

    public static final int DEF_MAXIONS = 8;
    public static final double DEF_TEMPERATURE = 298.0;

    public static final int MODEL_SMALL = 0;
    public static final int MODEL_LARGE = 1;

    private static final double DEF_LOWER = 0.0;
    private static final double DEF_UPPER = 14.0;
    private static final double DEF_STEP = 0.2;
    
    private static final String PKA_CORRECTION_LIBRARY_ID_PREFIX = "pka:";

    public static final double DEF_IONICSTRENGTH = 0.05;

    private Ionizer ionizer = null;
    // BCP models begin->
    private PKaLargeModel proteinIonization = null;
    // BCP end<-
    private Object[] types = new Object[]{"pKa"};
    private double minB = -Double.MAX_VALUE;
    private double maxA = Double.MAX_VALUE;
    private boolean mscalc = true;
    private int model = MODEL_SMALL;
    private boolean currentOverflowCalc = false;

    private boolean considerTautomerization = false;

    private boolean takeFullTautomerSpectrum = false;

    private boolean showLogPercentage = false;

    private double logPercentageLimit = -15.0;

    private int orderIndex = -1;

    /**
     * Default constructor.
     */
    public pKaPlugin() {
        super();
        this.ionizer = new Ionizer();
        this.proteinIonization = new PKaLargeModel();
    }

    @Override
    public String getProductName() {
        return "Protonation Plugin Group";
    }

    /**
     * The progress monitor is given only to the large model. The superclass setter is not called.
     */
    @Override
    public void setProgressMonitor(MProgressMonitor pmon) {
        this.proteinIonization.setProgressMonitor(pmon);
    }


    @Override
    public void setParameters(Properties params) throws PluginException {
        String pr = params.getProperty("precision");
        this.setDoublePrecision(pr);

        showLogPercentage = "true".equalsIgnoreCase(params.getProperty("logPercentage"));
        String logLimit = params.getProperty("logPercentageLimit");
        if (logLimit != null){
            logPercentageLimit = Double.parseDouble(logLimit);
        }
        // Either spelling of calcAlways, or model=large, selects the large model. No parameter
        // switches it back to the small model.
        if ("true".equalsIgnoreCase(params.getProperty("calcAlways")) ||
                "true".equalsIgnoreCase(params.getProperty("calcalways")) || "large".equalsIgnoreCase(params.getProperty("model"))) {
            setModel(MODEL_LARGE);
        }

        setKeepHydrogens(params);

        final String mode = params.getProperty("mode");
        final boolean micro = "micro".equalsIgnoreCase(mode);

        int maxions = DEF_MAXIONS;
        final String maxionsStr = params.getProperty("ions");
        if (maxionsStr != null && maxionsStr.length() > 0) {
            maxions = Integer.parseInt(maxionsStr);
            // A negative ion limit is treated as zero.
            if (maxions < 0) {
                maxions = 0;
            }
        }

        // A missing or empty value resets the limit to unbounded, so earlier setter calls do not
        // survive setParameters.
        final String minBstr = params.getProperty("min");
        if (minBstr != null && minBstr.length() > 0) {
            minB = Double.parseDouble(minBstr);
        } else {
            minB = -Double.MAX_VALUE;
        }
        final String maxAstr = params.getProperty("max");
        if (maxAstr != null && maxAstr.length() > 0) {
            maxA = Double.parseDouble(maxAstr);
        } else {
            maxA = Double.MAX_VALUE;
        }

        double temperature = DEF_TEMPERATURE;
        final String tempstr = params.getProperty("temperature");
        if (tempstr != null && tempstr.length() > 0) {
            temperature = Double.parseDouble(tempstr);
        }

        this.ionizer.setmicropKaCalc(micro);
        this.ionizer.setMaxIons(maxions);
        this.ionizer.setAcidicpKaUpperLimit(maxA);
        this.ionizer.setBasicpKaLowerLimit(minB);
        this.ionizer.setTemperature(temperature);
        double ionicStrength = DEF_IONICSTRENGTH;
        this.ionizer.setIonicStrength(ionicStrength);
        // BCP models begin->
        this.proteinIonization.setAcidicpKaUpperLimit(maxA);
        this.proteinIonization.setBasicpKaLowerLimit(minB);
        this.proteinIonization.setTemperature(temperature);
        this.proteinIonization.setIonicStrength(ionicStrength);
        // BCP models end<-
        this.ionizer.setpKaPrefixType(params.getProperty("prefix", "static").equalsIgnoreCase("static") ? STATICpKaPREFIX : DYNAMICpKaPREFIX);
        // BCP models begin->
        this.proteinIonization.setpKaPrefixType(params.getProperty("prefix", "static").equalsIgnoreCase("static") ? STATICpKaPREFIX : DYNAMICpKaPREFIX);
        // BCP models end<-
        
        this.mscalc = false;
        // Microscopic mode turns the distribution off even when mscalc is requested, and the pH
        // range parameters are then not read.
        if (!micro) {
            this.mscalc = "true".equalsIgnoreCase(params.getProperty("mscalc"));
            if (this.mscalc) {
                double lower = DEF_LOWER;
                final String lstr = params.getProperty("lower");
                if (lstr != null && lstr.length() > 0) {
                    lower = Double.parseDouble(lstr);
                }
                double upper = DEF_UPPER;
                final String ustr = params.getProperty("upper");
                if (ustr != null && ustr.length() > 0) {
                    upper = Double.parseDouble(ustr);
                }
                // Reversed limits are swapped rather than rejected.
                if (upper < lower) {
                    final double tmp = lower;
                    lower = upper;
                    upper = tmp;
                }
                double step = DEF_STEP;
                final String sstr = params.getProperty("step");
                if (sstr != null && sstr.length() > 0) {
                    step = Double.parseDouble(sstr);
                    // A negative step is used as its absolute value. Zero is rejected unless lower
                    // equals upper, where a single pH point needs no step.
                    if (step < 0.0) {
                        step = -step;
                    } else if (step == 0.0 && lower != upper) {
                        throw new PluginException("Step size is zero.");
                    }
                }
                this.ionizer.setpHL(lower);
                this.ionizer.setpHU(upper);
                this.ionizer.setpHS(step);
                // BCP models begin->
                this.proteinIonization.setpHL(lower);
                this.proteinIonization.setpHU(upper);
                this.proteinIonization.setpHS(step);
                // BCP models end<-
            }
        }

        this.ionizer.setMspHCalc(this.mscalc);

        String chtypes = params.getProperty("type");
        if (chtypes == null) {
            chtypes = "pKa";
        }

        final int n = (this.mscalc) ? 1 : 0;
        final StringTokenizer st = new StringTokenizer(chtypes, ",");
        // One extra slot is reserved for msdistr when the distribution is on, and it is filled
        // after the listed types. If "type" also names msdistr, it appears twice.
        this.types = new Object[st.countTokens() + n];
        int i = 0;
        while (st.hasMoreTokens()) {
            final String token = st.nextToken();
            checkType(token, TYPE_RANGE);
            this.types[i++] = token;
        }
        if (this.mscalc) {
            types[i] = TYPE_DISTR;
        }

        final boolean consider = "true".equalsIgnoreCase(params.getProperty("considertautomerization"))
                                || "true".equalsIgnoreCase(params.getProperty("majortautomer"));
        setConsiderTautomerization(consider);
        // This is deprecated
        useCorrectionLibrary("true".equalsIgnoreCase(params.getProperty("usecorrectionlibrary")));
        setCorrectionLibrary(params.getProperty("correctionlibrary"));
        setCorrectionLibraryPath(params.getProperty("correctionlibrarypath"));

        // This resets any order index set earlier, so parsed parameters start with per-atom
        // results.
        this.orderIndex = -1;
    }
    /*
     * Setting an argument string is deprecated.
     * The argument is the order index of the requested acidic/basic pKa value.
     */
    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        int n;
        try {
            n = arg != null ? Integer.parseInt(arg) : 1;
        } catch (NumberFormatException e) {
            throw new PluginException("Argument string is not an order index: " + arg);
        }
        orderIndex = n;
    }

    
    /**
     * Whether to use correction library or not.
     *
     * @param use true if the correction library is to be used.
     * @deprecated use {@link #setCorrectionLibrary(String)} instead
     */
    @Deprecated
    public void useCorrectionLibrary(boolean use) {
        ionizer.useCorrectionLibrary(use);        
    }

    /**
     * Set the correction library to be used during the pKa calculations.
     * @param correctionLibraryId the id of the correction library
     * @see #getCorrectionLibraryIds()
     */
    public void setCorrectionLibrary(String correctionLibraryId) {
        ionizer.setCorrectionLibrary(correctionLibraryId);
    }

    /**
     * Set the correction data to be used during the pKa calculations.
     * @param trainingResult the result of a pKa training (trained model)
     */
    public void setCorrectionData(PKaTrainingResult trainingResult) {
        ionizer.setCorrectionData(trainingResult);
    }

    /**
     * Set the absolute path of the correction library to be used during the pKa calculations.
     * Null or empty paths are ignored.
     * @param correctionLibraryPath the absolute path of the correction library
     */
    @SuppressWarnings ("WeakerAccess")
    public void setCorrectionLibraryPath(String correctionLibraryPath) {
        // A null or empty path leaves any earlier path in place.
        if (correctionLibraryPath == null || correctionLibraryPath.isEmpty()) {
            return;
        }
        ionizer.setCorrectionLibraryAbsolutePath(correctionLibraryPath);
    }

    /**
     * Returns the available correction library ids.
     *
     * @return list of available correction library ids.
     * @see #setCorrectionLibrary(String)
     */
    public static String[] getCorrectionLibraryIds() {
        final String[] allTrainingIds = TrainerUtils.getTrainingIds();
        final List<String> pKaTrainingIds = new ArrayList<>();
        for (String trainingId : allTrainingIds) {
            if (trainingId.startsWith(PKA_CORRECTION_LIBRARY_ID_PREFIX)) {
                // Only ids carrying the "pka:" prefix are returned, with the prefix removed. These
                // stripped ids are what setCorrectionLibrary expects.
                pKaTrainingIds.add(trainingId.substring(PKA_CORRECTION_LIBRARY_ID_PREFIX.length()));
            }
        }
        final String[] trainingIds = new String[pKaTrainingIds.size()];
        pKaTrainingIds.toArray(trainingIds);
        return trainingIds;        
    }
    
        

    /**
     * Performs microscopic pKa calculation.
     *
     * @param	micro If <code>true</code> calculates microscopic pKa values.
     *        Default: <code>false</code>
     */
    public void setMicropKaCalc(boolean micro) {
        this.ionizer.setmicropKaCalc(micro);
    }

    /**
     * Enables the calculation even if the pKa calculation is aborted
     * by the number of ionization centers.
     *
     * @deprecated use setModel(); setCalcAlways(true) has the same result
     *             as setModel(pKaPlugin.MODEL_LARGE)
     * @param calcAlways If <code>true</code>, forces the pKa calculation even if the number
     *        of ionization centers exceeds the default, or max. count of ionizable atoms
     *        (set by {@link #setMaxIons(int)}).
     *        Default: <code>false</code>
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setCalcAlways(boolean calcAlways) {
        this.setModel(calcAlways ? MODEL_LARGE : MODEL_SMALL);
    }

    /**
     * Sets the model type to use
     *
     * @param model  {@code pKaPlugin.MODEL_LARGE} forces the use of alternate
     *               (BCP's large molecule protonation model) algorithm
     *               if the pKa calculation is aborted by the number of ionization centers
     *               (set by {@link #setMaxIons(int)}).
     *               Default: {@code pKaPlugin.MODEL_SMALL}
     */
    public void setModel(int model) {
        this.model = model;
    }

    /**
     * Sets the maximal or maximum number of ionization centers.
     *
     * @param n If the number of ionizable centers exceeds this value,
     *        no calculation will be executed <em>(unless the large model
     *        is selected by {@link #setModel(int)})</em>.
     *         Default: 8
    */
    public void setMaxIons(int n) {
        this.ionizer.setMaxIons(n);
    }

    /**
     * Sets the lower limit for basic pKa values.
     *
     * @param minB Default: <code>-Double.MAX_VALUE</code>
     */
    public void setBasicpKaLowerLimit(double minB) {
        this.ionizer.setBasicpKaLowerLimit(minB);
        // BCP models begin->
        proteinIonization.setBasicpKaLowerLimit(minB);
        // BCP models end<-
    }

    /**
     * Sets the upper limit for acidic pKa values.
     *
     * @param maxA Default: <code>Double.MAX_VALUE</code>
     */
    public void setAcidicpKaUpperLimit(double maxA) {
        this.ionizer.setAcidicpKaUpperLimit(maxA);
        // BCP models begin->
        proteinIonization.setAcidicpKaUpperLimit(maxA);
        // BCP models end<-
    }

    /**
     * Sets the temperature for the calculations.
     *
     * @param temperature Default: 298.0 K
     */
    public void setTemperature(double temperature) {
        this.ionizer.setTemperature(temperature);
        // BCP models begin->
        proteinIonization.setTemperature(temperature);
        // BCP models end<-
    }

    /**
     * Sets the lower limit for pH points to calculate the ion ratios at.
     * Also sets MS calc to true!
     *
     * @param lower Default: 0.0
     */
    public void setpHLower(double lower) {
        this.ionizer.setpHL(lower);
        // BCP models begin->
        proteinIonization.setpHL(lower);
        // BCP models end<-
        this.setMsCalc(true);
    }

    /**
     * Sets the upper limit for pH value to calculate the ion ratios at.
     * Also sets MS calc to true!
     *
     * @param upper Default: 14.0
     */
    public void setpHUpper(double upper) {
        this.ionizer.setpHU(upper);
        // BCP models begin->
        proteinIonization.setpHU(upper);
        // BCP models end<-
        this.setMsCalc(true);
    }

    /**
     * Sets the step size for pH value to calculate the ion ratios at between the lower and upper limits.
     * Also sets MS calc to true!
     *
     * @param step Default: 0.2
     */
    public void setpHStep(double step) {
        this.ionizer.setpHS(step);
        // BCP models begin->
        proteinIonization.setpHS(step);
        // BCP models end<-
        this.setMsCalc(true);
    }

    /**
     * Sets the pH value to calculate the ion ratios at.
     * Also sets MS calc to true!
     *
     * @param pH The pH value for the ionic ratio calculations.
     */
    public void setpH(double pH) {
        this.ionizer.setpHL(pH);
        // An upper limit one unit higher and a step of 2 give a single pH point, pH itself. Both
        // the ionizer and the large model are set to this range.
        this.ionizer.setpHU(pH + 1D);
        this.ionizer.setpHS(2D);
        // BCP models begin->
        proteinIonization.setpHL(pH);
        proteinIonization.setpHU(pH + 1D);
        proteinIonization.setpHS(2D);
        // BCP models end<-
        this.setMsCalc(true);
    }

    /**
     * Enables microspecies calculation.
     */
    public void setMsCalc(boolean mscalc) {
        this.mscalc = mscalc;
        this.ionizer.setMspHCalc(mscalc);
    }

    public boolean isMsCalc() {
        return this.mscalc;
    }

    /**
     * Sets the type of pKa prefix set
     *
     * @param pKaPtype STATICpKaPREFIX or DYNAMICpKaPREFIX.
     */
    public void setpKaPrefixType(int pKaPtype) {
        this.ionizer.setpKaPrefixType(pKaPtype);
        // BCP models begin->
        proteinIonization.setpKaPrefixType(pKaPtype);
        // BCP models end<-      
            
    }

    public int getpKaPrefixType() {
        return ionizer.getpKaPrefixType();
    }

    /**
     * Sets the tautomerization consideration.
     * If enabled, the canonical tautomer of the input molecule is used
     * for the calculation.
     *
     * @param considerTautomerization Default value is <code>false</code>.
     *
     */
    public void setConsiderTautomerization(boolean considerTautomerization) {
        this.considerTautomerization = considerTautomerization;
    }

    /**
     * Sets the tautomerization spectrum consideration.
     */
    public void setTakeFullTautomerizationSpectrum(boolean takeFullTauSpectrum){
        this.takeFullTautomerSpectrum = takeFullTauSpectrum;
    }


    /**
     * Sets the tautomerization processing type.
     *
     * @param takeMajorTautomericForm - if true the major tautomer
     *                           form will be used otherwise all possible tautomers
     *                           will be used.
     * @deprecated use {@link #setConsiderTautomerization(boolean) setConsiderTautomerization(takeMajorTautomericForm)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setTakeMajorTatomericForm(boolean takeMajorTautomericForm) {
        this.setConsiderTautomerization(takeMajorTautomericForm);
    }

    /**
     * If the considerTautomerization parameter is set to true then
     * this method returns the standardized canonical tautomer of the input molecule.
     * In the other case it returns the input molecule.
     */
    protected final Molecule createModifiedInputMolecule(Molecule mol)
            throws PluginException {

        if (considerTautomerization) {
            final TautomerizationPlugin tplugin = new TautomerizationPlugin();
            // The tautomer plugin runs under a license environment named for the partitioning
            // plugin group.
            tplugin.setLicenseEnvironment("LicenseEnvironmentForPartitioningPluginGroup");

            tplugin.setMolecule(mol);
            tplugin.setWigglyBondVisibility(false);
            tplugin.setTakeCanonicalForm(true);
            tplugin.setNormalTautomerGenerationMode(true);
            tplugin.setTakePartialNeutralization(false);
            tplugin.setNormalTautomerGenerationMode(true);
            // With dynamic prefixes, charges are protected during tautomer generation so the
            // ionization state is kept.
            if (getpKaPrefixType() == DYNAMICpKaPREFIX) {
                tplugin.setProtectCharge(true);
            }
            tplugin.run();

            final Molecule canonicalTautomericForm = tplugin.getStructure(0);
            // The canonical tautomer is standardized here, since it comes from a separate plugin
            // run.
            standardize(canonicalTautomericForm);
            return canonicalTautomericForm;
        } else {
            return mol;
        }
    }


    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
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
        if (isRgrouped(mol)) { // checkrgroup
            throw new PluginException("Calculation is not defined for molecules with R-groups.");
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.ionizer.setMolecule(mol);
    }


    /**
     * Calculates the pKa.
     *
     * @return false if a critical error occurred during the calculation
     */
    public boolean run() throws PluginException {
        checkLicense();
        if(considerTautomerization){
            // With tautomerization considered, the canonical tautomer is used, so the full
            // tautomer spectrum is always switched off, whatever takeFullTautomerSpectrum says.
            ionizer.confirmFullTauSpectrumDemand(false);
        }
        else{
            ionizer.confirmFullTauSpectrumDemand(takeFullTautomerSpectrum);
        }
        ionizer.setModelType(model == MODEL_LARGE);
        ionizer.setTautomerFlag(this.considerTautomerization);
        ionizer.setEpsilon(0.1);
        ionizer.calculatepKa();
        // The large model only runs when MODEL_LARGE is selected and the small model reported more
        // ionizable atoms than allowed. Every getter below switches on this flag, so it must be
        // set before any result is read.
        currentOverflowCalc = (model == MODEL_LARGE) && this.ionizer.getIonOverflowStatus();
        if (currentOverflowCalc) {
            // The large model takes the molecule as already prepared by the ionizer, so both
            // models work on the same structure.
            proteinIonization.setMolecule(ionizer.getMolecule());
            // make sure the same correctionLibraryAbsolutePath is used
            proteinIonization.setCorrectionLibraryAbsolutePath(ionizer.getCorrectionLibraryAbsolutePath());
            proteinIonization.calcMacropKa();
            if (mscalc) {
                proteinIonization.calcMacroSpeciesDistribution();
            }
        }
        // The result reflects only the ionizer's critical error flag. Large-model failures are not
        // part of the return value.
        return !ionizer.getCriticalErrorFlag();
    }

    /**
     * Returns the total number of MS.
     */
    public int getMsCount() {
        return currentOverflowCalc ?  proteinIonization.getMacroSpeciesCount() :  ionizer.getMicroSpeciesCount();
    }

    /**
     * Returns the number of macrospecies.
     */
    public int getMacroSpeciesCount() {
        return currentOverflowCalc ? proteinIonization.getMacroSpeciesCount() :  ionizer.getMacroSpeciesCount();
    }

    /**
     * Returns the molecule of a given protonation state.
     */
    public Molecule getMsMolecule(int msIndex) {
        // Microspecies structures exist only from the ionizer. In overflow mode the large model
        // gives macrospecies counts and distributions only, so null is returned here.
        if (currentOverflowCalc) {
            return null;
        }
        Molecule mol = ionizer.getMspHMolecule(msIndex);
        if (keepHydrogens) {
            restoreExplicitHydrogens(mol);
        }
        return mol;
    }

    /**
     * Returns the distribution of the given protonation state at the first pH point.
     */
    public double getSingleMsDistribution(int msIndex) {
        // Index 0 is the first pH point. setpH arranges for that point to be the requested pH.
        return currentOverflowCalc ?  
                proteinIonization.getMacroSpeciesDistribution(msIndex)[0]:
                 ionizer.getMspH(msIndex)[0];
    }

    
    /**
     * Gets the calculated pH values where the protonation distribution is measured.
     */ 
    public double[] getpHs() {
        return currentOverflowCalc ?  proteinIonization.getpHPoints() : ionizer.getpH();
    }
    /**
     * Returns the protonation distribution as a per pH value array.
     *
     */
    public double[] getMsDistribution(int msIndex) {
        return currentOverflowCalc ? proteinIonization.getMacroSpeciesDistribution(msIndex) : ionizer.getMspH(msIndex);
    }

    /**
     * Returns the protonation distribution as a 2D array. The first
     * dimension contains the species and the second contains the found
     * pH points.
     */
    public double[][] getMsDistributions() {
        final int count = getMsCount();
        final double[][] distributions = new double[count][];
        for (int i = 0; i < count; i++) {
            distributions[i] = getMsDistribution(i);
        }
        return distributions;
    }
    
    /**
     * @return the protonation/tautomerization distribution as a 2D array (without standardization).
     * Dimensions:
     * The first is the index of the states.
     * The second is the index of the charge values (these can be converted with the getMacroSpeciesCharge()).
     * @see #getMacroSpeciesCharge(int) 
     */
    public double[][] getMacroDistributions() {
        return currentOverflowCalc ? proteinIonization.getMacroSpeciesDistribution() : ionizer.getMacroSpeciesDistribution();        
    }
    
    //BCP models begin->
    public double[] getMacroDistributions(int macroIndex) {
        return currentOverflowCalc ? proteinIonization.getMacroSpeciesDistribution(macroIndex) : ionizer.getMacroSpeciesDistribution()[macroIndex];        
    }
    //BCP models end<-  
    
    /**
     * Returns the pKa value at the given atom.
     * Only ionizable atoms have the property set.
     */
    public double getpKa(int index) {
        final int atomIndex = getAtomIndex(index);
        if (atomIndex == -1) {
            return Double.NaN;
        } 
        return currentOverflowCalc ? proteinIonization.getMacropKa(atomIndex) : ionizer.getpKa(atomIndex);
    }

    /**
     * Returns the mixed pKa value (either acidic or basic) at the given atom.
     * Only ionizable atoms have the property set.
     * 
     * @return mixed pKa (acidic or basic)
     */
    public double getpKaMixed(int index) {
        final int atomIndex = getAtomIndex(index);
        if (atomIndex == -1) {
            return Double.NaN;
        } 
        return currentOverflowCalc ? proteinIonization.getpKaMix(atomIndex) : ionizer.getpKaMix(atomIndex);
    }

    /**
     * Returns the pKaConc value at the given atom.
     * Only ionizable atoms have the property set.
     * 
     * @return pKaConc value or NaN if the atom is not available
     */
    public double getpKaConc(int index) {
        final int atomIndex = getAtomIndex(index); 
        if (atomIndex == -1) {
            return Double.NaN;
        }
        return currentOverflowCalc ? proteinIonization.getpKaConc(atomIndex) : ionizer.getpKaConc(atomIndex);
    }    

    /**
     * Returns the pKa value of the given type at the given atom.
     *
     * @param index the index of the given atom
     * @param type either ACIDIC or BASIC
     *
     * @return the type specific pKa value or NaN if the atom is not available
     * @deprecated use {@link #getpKaValues(int index, int type)} instead
     */
    @Deprecated
    public double getpKa(int index, int type) {
        final int atomIndex = getAtomIndex(index);
        if (atomIndex == -1) {
            return Double.NaN;
        }
        return currentOverflowCalc ? proteinIonization.getMacropKa(atomIndex, type) : ionizer.getpKa(atomIndex, type);
    }
    
    
    public double[] getpKaValues(int index, int type) {
        final int atomIndex = getAtomIndex(index);
        if (atomIndex == -1) {
            return null;
        }
    
        return currentOverflowCalc ? proteinIonization.getpKaSet(atomIndex, type) : ionizer.getpKaSet(atomIndex, type);
    }

    /**
     * Returns the type of the pKa value at the given atom.
     * Only ionizable atoms have the property set.
     * 
     * @return ionization type (ACIDIC or BASIC) or 0 if invalid
     */
    public int getpKaType(int index) {
        final int atomIndex = getAtomIndex(index);
        if (atomIndex == -1) {
            return 0; // invalid
        }

        int type = currentOverflowCalc ? proteinIonization.getMacropKaType(atomIndex) : ionizer.getpKaType(atomIndex);
        
        // A mixed acidic/basic centre, reported as -2, is shown as 0, the same as a non-ionizable
        // atom, so getResultAsRGB colours it black.
        if (type == -2) { // mixed type
            type = 0; // invalid atom
        }

        return type;
    }
    
    /**
     * @param msIndex macro species index
     * @return the charge of the given macrospecies calculated by the large model.
     */
    //BCP models begin->
    public int getMacroSpeciesCharge(int msIndex) {
        // This always reads the large model, even when the last run did not overflow.
        return proteinIonization.getMacroSpeciesCharge(msIndex);
    }
    
    public boolean isOverflowCalculation() {
        return currentOverflowCalc;
    }
    
    //BCP models end<-    


    @Override
    public String getErrorMessage() {
        String msg = "";
        // The ion-count error is reported only for the small model. With the large model an
        // overflow is handled by the fallback calculation, not treated as an error.
        if ((this.model == MODEL_SMALL) && this.ionizer.getIonOverflowStatus()) {
            msg += "The number of ionizable atoms ("
                    + this.ionizer.getMaxIonsCounter()
                    + ") exceeds the specified limit ("
                    + this.ionizer.getMaxIons() + ").";
        }
        if (this.ionizer.getCriticalErrorFlag()) {
            if (msg.length() > 0) {
                msg += "\n";
            }
            msg += "Inconsistent molecular structure.";
        }
        return msg;
    }

    /**
     * {@code	WARNING = "No ionizable atoms found."}
     */
    @Override
    public String getWarningMessage() {
        return (this.ionizer.getIonizableAtomCount() == 0) ? WARNING : "";
    }

    @Override
    public Object[] getResultTypes() {
        return this.types;
    }

    /**
     * Returns 1 (atom domain) for any other type than {@link #TYPE_DISTR}.
     * Otherwise returns 2.
     */
    @Override
    public int getResultDomain(Object type) {
        if (type.toString().equalsIgnoreCase(TYPE_DISTR)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getResultCount(Object type) {
        if (type.toString().equalsIgnoreCase(TYPE_DISTR)) {
            return getMsCount();
        } else {
            return getAtomCount();
        }
    }

    /**
     * For {@link #TYPE_DISTR} returns a 2D double array, the first element is the pH values,
     * the second element is the distribution. Otherwise returns the pKa value as a Double.
     */
    @Override
    public Object getResult(Object type, int index) throws PluginException {
        //BCP3plus begin ->
        if (orderIndex != -1) {
            // orderIndex is set only through the deprecated argument string. When it is set, every
            // type returns the orderIndex-th strongest macro pKa, 1-based, and the atom index is
            // ignored. orderIndex 0 would make values empty and index -1 fail.
            double[] values = new double[orderIndex];
            if ("pka".equalsIgnoreCase(type.toString())) {
                values = getMixedMacroPKaValues(orderIndex);
            } else {
                int pkatype = "acidic".equalsIgnoreCase(type.toString()) ? ACIDIC : BASIC;
                getMacropKaValues(pkatype, values, null);
            }
            // This picks the 1-based order position. It is NaN when fewer pKa values exist than
            // requested.
            return values[orderIndex - 1];
        }
        //BCP3plus end <-

        final String typestr = type.toString();
        if (typestr.equalsIgnoreCase(TYPE_DISTR)) {
            // BCP models begin->
            return new double[][]{
                    getpHs(), getMsDistribution(index)
            };
            // BCP models end<-
        } else {
            double value = Double.NaN;
            if (typestr.equalsIgnoreCase("pKa")) {
                value = getpKa(index);
            } else if (typestr.equalsIgnoreCase("acidic")) {
                double[] values = getpKaValues(index, ACIDIC);
                value = values != null ? values[0] : Double.NaN;
            } else if (typestr.equalsIgnoreCase("basic")) {
                double[] values = getpKaValues(index, BASIC);
                value = values != null ? values[0] : Double.NaN;
            } else {
                throw new PluginException("Unknown type: " + type);
            }
            return value;
        }
    }

    //BCP3plus begin ->
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object getResult(Object type, String arg) throws PluginException {
        int n = 0;
        try {
            n = arg != null ? Integer.parseInt(arg) : 1;
        } catch (NumberFormatException e) {
            throw new PluginException("Argument string is not an order index: " + arg);
        }
        double[] values = new double[n];
        if ("pka".equalsIgnoreCase(type.toString())) {
            values = getMixedMacroPKaValues(n);
        } else {
            int pkatype = "acidic".equalsIgnoreCase(type.toString()) ? ACIDIC : BASIC;
            getMacropKaValues(pkatype, values, null);
        }
        // values has length n, so this returns the n-th strongest value. An argument of 0 or less
        // fails here or in the array allocation.
        return values[values.length - 1];
    }
    //BCP3plus end <-

    private double[] getMixedMacroPKaValues(int count) throws PluginException {
        double[] mixedResult = new double[count];
        double[] basic = new double[count];
        getMacropKaValues(BASIC, basic, null);
        double[] acidic = new double[count];
        getMacropKaValues(ACIDIC, acidic, null);

        int aIndex = 0; //acidic index
        int bIndex = 0; //basic index
        for (int i = 0; i < mixedResult.length; i++) {
            // This merges two presorted lists, strongest first. NaN marks an exhausted list, so
            // the other list is taken. When both run out, basic is read, and the resulting NaN
            // fills the rest.
            if (acidicStronger(acidic[aIndex], basic[bIndex])) { //put the stronger one into the result first
                mixedResult[i] = acidic[aIndex++];
            } else {
                mixedResult[i] = basic[bIndex++];
            }
        }
        return mixedResult;
    }

    private boolean acidicStronger(double acidic, double basic) {
        if (Double.isNaN(acidic)) {
            return false;
        } else if (Double.isNaN(basic)) {
            return true;
        } else {
            // An acidic value wins when it is at most 14.8 minus the basic value. Example: acidic
            // 4.0 against basic 9.0 gives 4.0 <= 5.8, so the acid is placed first.
            return acidic <= 14.8 - basic; //14.8(weak base) + 0(weak acid) = 14.8
        }
    }

    /**
     * If pkatype == ACIDIC, the acidic pKa values are collected in increasing order.
     * <p>If pkatype == BASIC, the basic pKa values are collected in decreasing order.
     * <p>'indexes' and 'values' must be initialized arrays.
     * 'values' will be filled with the sorted pKa values and 'indexes' with the corresponding atom indexes.
     * 
     * @deprecated use {@link #getMacropKaValues(int pkatype, double[] values, int[] indexes)} instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void getSortedValues(int pkatype, double[] values, int[] indexes) throws PluginException {
        getMacropKaValues(pkatype, values, indexes);
    }

    /**
     * If pkatype == ACIDIC, the acidic pKa values are collected in increasing order.
     * If pkatype == BASIC, the basic pKa values are collected in decreasing order.
     * 'indexes' and 'values' must be initialized arrays.
     * 'values' will be filled with the sorted pKa values (NaN for the rest) and 'indexes'
     * with the corresponding atom indexes (-1 for the rest).
     * 
     * @param pkatype   Determine the pKa type (ACIDIC or BASIC)
     * @param values    An array that will be filled with the sorted PKa values (has to be already sized)
     * @param indexes   An array that will be filled with the corresponding atom indexes (has to be already sized) 
     * @throws PluginException if an error occured during the calculation
     */
    public void getMacropKaValues(int pkatype, double[] values, int[] indexes) throws PluginException {
        Arrays.fill(values, Double.NaN);
        ArrayList vals = new ArrayList();
        ArrayList inds = null;
        if (indexes != null) {
            Arrays.fill(indexes, -1);
            inds = new ArrayList();
        }
        // Basic values are negated before sorting so that one ascending sort gives acidic pKa
        // values in increasing order and basic pKa values in decreasing order. The sign is undone
        // at the end. Example: basic 3.0 and 9.5 become -3.0 and -9.5, sort to -9.5, -3.0, and
        // come back as 9.5, 3.0.
        final double sign = (pkatype == ACIDIC) ? 1 : -1;
        for (int i = 0; i < this.getAtomCount(); i++) {
            double[] v = this.getpKaValues(i, pkatype);
            if (v != null) {
                for (int j = 0; j < v.length; j++) {
                    if (!Double.isNaN(v[j])) { // BCP3plus
                        // This negates the caller's array returned by getpKaValues in place. If
                        // that array is shared with the ionizer or the large model, the stored
                        // values change too.
                        v[j] *= sign;
                        vals.add(v[j]);
                        if (indexes != null){
                            inds.add(i);
                        }
                    }
                }
            }
        }
        // The unsorted list is kept so that each sorted value can be matched back to the atom that
        // produced it. vals and inds stay in step by position.
        ArrayList sortVals = (ArrayList) vals.clone();
        Collections.sort(sortVals);
        // When there are more pKa values than the caller's array can hold, only the strongest
        // values.length of them are kept. A shorter list leaves the remainder NaN, and -1 in
        // indexes.
        for (int i = 0; i < sortVals.size() && i < values.length; ++i) {
            values[i] = (Double) sortVals.get(i);
            if (indexes != null && i < indexes.length) {
                // indexOf finds the first equal value. Removing the matched entry from both lists
                // means a duplicate pKa value on another atom is matched to that atom on the next
                // pass, not to the same one again.
                final int indexInList = vals.indexOf(sortVals.get(i));
                indexes[i] = (Integer) inds.get(indexInList);
                vals.remove(indexInList);
                inds.remove(indexInList);
            }
        }
        // The loop stops at the first NaN, so it only restores the sign of the filled prefix. The
        // unfilled tail stays NaN.
        for (int i = 0; i < values.length && !Double.isNaN(values[i]); ++i) {
            values[i] *= sign;
        }
    }

    private Molecule getMolecule() {
        return ionizer.getMolecule();
    }

    public double[] getMacropKaValues(int pkatype) throws PluginException {
        // The array is sized to the heavy-atom count plus implicit hydrogens, as an upper bound on
        // how many pKa values can be returned.
        double[] values = new double[getMolecule().getAtomCount() + getMolecule().getImplicitHcount()];
        getMacropKaValues(pkatype, values, null);
        int count;
        // This counts the leading non-NaN values, which is how many pKa values were found. The
        // loop body is empty on purpose.
        for (count = 0; count < values.length && !Double.isNaN(values[count]); ++count) {
        }
        // null, not an empty array, means no pKa value of this type exists.
        if (count == 0) {
            return null;
        }
        double[] retval = new double[count];
        for (int i = 0; i < retval.length; ++i) {
            retval[i] = values[i];
        }
        return retval;
    }

    /**
     * Returns the result of any type as string. The result must be the same
     * object which is returned by calling the <code>getResult()</code>
     * method.
     *
     * @param type  type of the requested result
     * @param index atom index (if available)
     * @param result the object returned by <code>getResult(type, index)</code>
     *
     * @return the result as a formatted string
     */
    @Override
    public String getResultAsString(Object type, int index, Object result)
            throws PluginException {
        if (type.toString().equalsIgnoreCase(TYPE_DISTR)) {
            if (!(result instanceof double[][])) {
                throw new PluginException("Result is not a double[][] object: "
                        + result);
            }
            return format((double[][]) result, 3);
        } else {
            if (!(result instanceof Double)) {
                throw new PluginException("Result is not a Double object: "
                        + result);
            }
            double x = ((Double) result).doubleValue();
            if (Double.isNaN(x)) { // if no pka -> empty string
                return "";
            } else {
                return format(x);
            }
        }
    }

    public String getResultsAsString(Object type, int index, Object result)
            throws PluginException {
        if (!type.toString().equalsIgnoreCase("pka")) {
            return getResultAsString(type, index, result);
        }
        String str = "";
        final double[] acidicValues = getpKaValues(index, ACIDIC);
        final double[] basicValues = getpKaValues(index, BASIC);
        // Basic values are listed reversed, so the label shows basic values followed by acidic
        // ones, separated by "|".
        reverse(basicValues);
        if (basicValues != null) {
            for (int i = 0; i < basicValues.length; i++) {
                str += format(basicValues[i]) + " ,";
            }
            // This drops the trailing comma and leaves "value ,value " with a trailing space. An
            // empty array would make substring fail.
            str = str.substring(0, str.length() - 1);
        }
        if (acidicValues != null) {
            if (str.length() > 0) {
                str += "|";
            }
            for (int i = 0; i < acidicValues.length; i++) {
                str += format(acidicValues[i]) + " ,";
            }
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    private static void reverse(double[] array) {
        if (array == null) { // null check
            return;
        }

        int j = array.length - 1;
        for (int i = 0; i < j; i++, j--) {
            final double tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }

    /**
     * Returns the result of any type as 0xRrGgBb. The result must be the same object which is returned
     * by calling the <code>getResult(type, index)</code> method.
     *
     * @param type  type of the requested result
     * @param index atom index (if available)
     * @param result the object returned by <code>getResult(type, index)</code>
     *
     * @return result RGB color in 0xRrGgBb format
     */
    @Override
    public int getResultAsRGB(Object type, int index, Object result)
            throws PluginException {
        if (type.toString().equalsIgnoreCase(TYPE_DISTR)) {
            return 0x000000;
        } else {
            if (!(result instanceof Double)) {
                throw new PluginException("Result is not a Double object: "
                        + result);
            }
            int pkatype = getpKaType(index);
            switch (pkatype) {
                case ACIDIC:
                    return 0xFF0000;
                case BASIC:
                    return 0x0000FF;
                default:
                    return 0x000000;
            }
        }
    }

    public long getResultsAsRGB(Object type, int index, Object result)
            throws PluginException {
        if (!type.toString().equalsIgnoreCase("pka")) {
            return getResultAsRGB(type, index, result);
        }
        final boolean acidic = getpKaValues(index, ACIDIC) != null;
        final boolean basic = getpKaValues(index, BASIC) != null;
        // Mixed centres get a 64-bit value carrying two colours: red in the upper 32 bits and blue
        // in the lower 32 bits.
        if (acidic && basic) {
            // red in the upper, blue in the lower 32 bits
            return 0x00FF0000000000FFL;
        } else if (acidic) {
            return 0x0FF0000L;
        } else if (basic) {
            return 0x00000000FFL;
        } else {
            return 0x000000L;
        }
    }

    /**
     * This function has a special behavior:
     * distribution has to have very low weight
     * (smaller than 0.1 which means under or around 10 percent) through the whole
     * pH scale to return true.
     */
    public boolean isNegligibleResult(Object type, int index, Object result)
            throws PluginException {
        if (!type.toString().equalsIgnoreCase(TYPE_DISTR)) {
            return false;
        }
        if (!(result instanceof double[][])) {
            throw new PluginException("Result is not a double[][] object: "
                    + result);
        }

        // Element 1 is the distribution. Element 0 holds the pH points from getResult.
        final double[] distr = ((double[][]) result)[1];
        return isNegligible(distr);
    }

    /**
     * Helper function of {@link #isNegligibleResult(Object, int, Object)}.
     *
     * @param distr the distribution values
     * @return true if every element of the <code>distr</code> array is
     *         under 0.1.
     */
    public boolean isNegligible(double[] distr) {
        for (int i = 0; i < distr.length; i++) {
            // Any single pH point at or above 0.1 makes the species non-negligible. An empty array
            // counts as negligible.
            if (distr[i] >= 0.1) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the display molecule with atom labels and atom label colors
     *         set according to the atom domain result types.
     */
    public Molecule getResultMolecule() throws PluginException {
        final Molecule mol = getDisplayMolecule();
        for (int t = 0; t < types.length; t++) {
            Object type = types[t];
            if (getResultDomain(type) == 1) {
                // getResult is called per atom, so an orderIndex set through the argument string
                // makes every atom show the same value.
                for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
                    final Object result = getResult(type, i);
                    final String label = getResultsAsString(type, i, result);
                    final long rgbs = getResultsAsRGB(type, i, result);
                    mol.getAtom(i).setExtraLabel(label);
                    mol.getAtom(i).setExtraLabelColor(rgbs);
                }
            }
        }
        if (keepHydrogens) {
            restoreExplicitHydrogens(mol);
        }
        return mol;
    }

    @Override
    public void standardize(Molecule mol) {
        mol.ungroupSgroups();
        // The explicit hydrogens are made implicit before dearomatizing, so the ionic-group and
        // open-shell fixes work on heavy atoms only.
        Hydrogenize.convertExplicitHToImplicit(mol, 49151);
        // generates new tautomers ->
        mol.dearomatize();
        // This runs between dearomatize and aromatize because the group rewrites change bond
        // orders. Doing them on the aromatic form could leave aromaticity stale.
        standardizeIonicGroups(mol);
        set3rdGroupOpenShell(mol);
        // <-
        mol.aromatize(1);
        CleanUtil.setCTWigglyBond(mol);
        // The valence property is cleared on every atom after the charge and bond changes.
        mol.atoms().forEach(a -> a.setValenceProp(-1));
    }

    private void set3rdGroupOpenShell(Molecule mol) {
        int ac = mol.getAtomCount();
        for (int i = 0; i < ac; i++) {
            MolAtom a = mol.getAtom(i);
            int y = a.getAtno();
            // This matches boron, aluminium, gallium, indium and thallium carrying -1. A double
            // bond to O, S or N is turned into a single bond, and the negative charge moves to
            // that neighbour.
            if (((y == 5) || (y == 13) || (y == 31) || (y == 49) || (y == 81)) && (a.getCharge() == -1)) {
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolBond b = a.getBond(j);
                    if (b.getType() == MolBond.DOUBLE) {
                        MolAtom aa = a.getLigand(j); 
                        int pc = aa.getAtno();
                        if ((pc == 8) || (pc == 16) || (pc == 7)) { 
                            // Without a break, a second qualifying double bond would set this atom
                            // to 0 again and charge another neighbour as well.
                            a.setCharge(0);
                            aa.setCharge(aa.getCharge() - 1);
                            b.setType(MolBond.SINGLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setKeepExplicitHydrogens(boolean keepExplicitHydrogens) {
        keepHydrogens = keepExplicitHydrogens;
    }

    public boolean getShowLogPercentage() {
        return showLogPercentage;
    }

    public double getLogPercentageLimit() {
        return logPercentageLimit;
    }
}
