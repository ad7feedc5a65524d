package beldetia.marvin.calculations;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.PKaTrainingUtil;
import beldetia.calculations.training.TrainerUtils;
import beldetia.calculations.training.logp.LogDPredictor;
import beldetia.common.util.ArrayTools;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * logD plugin for Marvin.
 */

@PublicApi()
public class logDPlugin extends CalculatorPlugin {

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final int METHOD_VG = 1;

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final int METHOD_KLOP = 2;

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final int METHOD_PHYS = 3;

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final int METHOD_USER_DEFINED = 4;

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final int METHOD_WEIGHTED = 5;


    /** Identifier of the logD result. */
    private static final String TYPE_LOGD = "logD";

    /** Identifier of the reference logD results. */
    private static final String TYPE_REFLOGD = "reflogD";

    /** Identifier of the 'singlelogd' result. */
    private static final String TYPE_SINGLELOGD = "singlelogd";

    /** Default result types. */
    private static final String[] DEFAULT_TYPES = {TYPE_LOGD, TYPE_REFLOGD};


    /** Default chloride ion concentration. */
    private static final double DEF_ANION = 0.100;

    /** Default Na & K ion concentration (each). */
    private static final double DEF_KATION = 0.100;

    /** Default lower pH value of the pH interval. */
    private static final double DEF_LOWER = 0.000;

    /** Default upper pH value of the pH interval. */
    private static final double DEF_UPPER = 14.000;

    /** Default pH step size. */
    private static final double DEF_STEP = 0.500;


    /** Number of reference pH values. */
    private static final int REF_COUNT = 4;

    /** Default reference pH values. */
    private static final double[] DEF_REFS = {1.5, 5.0, 6.5, 7.4};


    /** Log D predictor object. */
    private LogDPredictor logDPredictor = null;

    /** Molecule to process. */
    private Molecule mol = null;

    private LogPMethod method;

    /** logD values at different pH values. */
    private double[] logDs = null;

    /** Reference pH values. */
    private final double[] refpHs = new double[REF_COUNT];

    /** Reference logD values. */
    private final double[] reflogDs = new double[REF_COUNT];

    /** Result types to report. */
    private String[] types = DEFAULT_TYPES.clone();

    /** Number of defined reference pH values. */
    private int refcount = 0;

    /**
     * Creates a new logD plugin.
     */
    public logDPlugin() {
        logDPredictor = new LogDPredictor();
        for (int i = 0; i < REF_COUNT; i++) {
            refpHs[i] = DEF_REFS[i];
            reflogDs[i] = Double.NaN;
        }
    }

    @Override
    public String getProductName() {
        return "Partitioning Plugin Group";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // Both "vg" and "beldetia" map to BELDETIA, and both "weighted" and "consensus" map to
        // CONSENSUS; any other name is rejected.
        String method = params.getProperty("method", "consensus").toLowerCase();
        LogPMethod method1;
        switch (method) {
            case "vg" -> method1 = LogPMethod.BELDETIA;
            case "beldetia" -> method1 = LogPMethod.BELDETIA;
            case "klop" -> method1 = LogPMethod.KLOPMAN;
            case "phys" -> method1 = LogPMethod.PHYSPROP;
            case "user" -> method1 = LogPMethod.USER_DEFINED;
            case "weighted" -> method1 = LogPMethod.CONSENSUS;
            case "consensus" -> method1 = LogPMethod.CONSENSUS;
            default -> throw new PluginException("No such method: " + method);
        }
        this.setlogPMethod(method1);

        // Method weights are applied after setlogPMethod, so explicit weights replace the preset
        // weights the method choice just installed.
        boolean hasUserDefinedMethodWeight = false;
        if (params.getProperty("method") != null &&
                params.getProperty("method").equalsIgnoreCase("weighted") &&
                params.getProperty("wvg") != null &&
                params.getProperty("wklop") != null &&
                params.getProperty("wphys") != null &&
                params.getProperty("wuser") != null) {
            try {
                double wVG = Double.parseDouble(params.getProperty("wvg"));
                double wKLOP = Double.parseDouble(params.getProperty("wklop"));
                double wPHYS = Double.parseDouble(params.getProperty("wphys"));
                double wUSER = Double.parseDouble(params.getProperty("wuser"));
                // Only a nonzero user weight makes a training ID necessary below; zero leaves the
                // user-defined logP out.
                hasUserDefinedMethodWeight = wUSER != 0.0;
                logDPredictor.setWeightOflogPMethods(wVG, wKLOP, wPHYS, wUSER);
            } catch (NumberFormatException e) {
                throw new PluginException("Incorrect method weights.");
            }
        }
        // The "weights" property is read after the wvg/wklop/wphys/wuser set, so when both are
        // given these four colon-separated values win, e.g. "1:1:1:0".
        if (params.getProperty("weights") != null &&
                params.getProperty("weights").length() > 0) {
            String weightsString = params.getProperty("weights");
            String[] weights = weightsString.split(":");
            if (weights.length != 4) {
                throw new PluginException("Incorrect method weights: " + weightsString);
            }
            try {
                double wVG = Double.parseDouble(weights[0]);
                double wKLOP = Double.parseDouble(weights[1]);
                double wPHYS = Double.parseDouble(weights[2]);
                double wUSER = Double.parseDouble(weights[3]);
                hasUserDefinedMethodWeight = wUSER != 0.0;
                logDPredictor.setWeightOflogPMethods(wVG, wKLOP, wPHYS, wUSER);
            } catch (NumberFormatException e) {
                throw new PluginException("Incorrect method weights: " + weightsString);
            }
        }
        // A training ID is demanded only when the user-defined method takes part; this.method was
        // set by setlogPMethod above, so this check sees the current choice.
        if (this.method == LogPMethod.USER_DEFINED ||
                (this.method == LogPMethod.CONSENSUS && hasUserDefinedMethodWeight)) {
            setLogPTrainingId(params.getProperty("logptrainingid"));
        }
        double anion = DEF_ANION;
        String astr = params.getProperty("anion");
        if (astr != null && astr.length() > 0) {
            anion = Double.parseDouble(astr);
        }
        double kation = DEF_KATION;
        String kstr = params.getProperty("kation");
        if (kstr != null && kstr.length() > 0) {
            kation = Double.parseDouble(kstr);
        }

        String pHstr = params.getProperty("pH");
        if (pHstr == null || pHstr.isEmpty()) {
            pHstr = params.getProperty("ph");
        }
        // A single pH overrides lower, upper and step entirely; "pH" is tried before "ph", and an
        // empty "pH" falls back to "ph".
        if (pHstr != null && pHstr.length() > 0) {
            double pH = Double.parseDouble(pHstr);
            this.setpH(pH);
        } else {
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
            // Reversed bounds are swapped rather than rejected, so lower=10 and upper=2 yields the
            // interval 2 to 10.
            if (upper < lower) {
                double tmp = lower;
                lower = upper;
                upper = tmp;
            }
            double step = DEF_STEP;
            String sstr = params.getProperty("step");
            if (sstr != null && sstr.length() > 0) {
                step = Double.parseDouble(sstr);
                // A negative step is taken by its absolute value; a zero step is accepted only
                // when the interval is a single point, for example lower=upper=7.4.
                if (step < 0.0) {
                    step = -step;
                } else if (step == 0.0 && lower != upper) {
                    throw new PluginException("Step size is zero.");
                }
            }
            logDPredictor.setpHLowerLimit(lower);
            logDPredictor.setpHUpperLimit(upper);
            logDPredictor.setpHStepSize(step);
        }

        // Each reference pH starts from its default; a missing key keeps the default, while an
        // empty value disables that slot with NaN, which run() and the getters then skip.
        for (int i = 0; i < REF_COUNT; i++) {
            refpHs[i] = DEF_REFS[i];
            String refstr = params.getProperty("ref" + (i + 1));
            if (refstr != null) {
                if (refstr.length() > 0) {
                    refpHs[i] = Double.parseDouble(refstr);
                } else {
                    refpHs[i] = Double.NaN;
                }
            }
        }

        String pr = params.getProperty("precision");
        this.setDoublePrecision(pr);

        logDPredictor.setCloridIonConcentration(anion);
        logDPredictor.setNaKIonConcentration(kation);
        setpKaCorrectionLibrary(params.getProperty("pkacorrectionlibrary"));
        setConsiderTautomerization("true".equalsIgnoreCase(params.getProperty("considertautomerization")));

        // Result types are reset because setChemicalTermsArgument narrows them to the single logD
        // type.
        types = DEFAULT_TYPES.clone();
    }

    /**
     * Sets the arguments for the chemical terms operation.
     *
     * @param arg argument text
     * @throws PluginException if any problem occurs
     * @deprecated set pH directly with {@link #setpH(double)} or {@link #setParameters(Properties)}
     */
    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        // On a bad argument the exception is thrown before the types are changed, so the previous
        // result types remain.
        try {
            this.setpH(Double.parseDouble(arg));
        } catch (NumberFormatException e) {
            throw new PluginException("Argument string is not a pH value: " + arg);
        }
        types = new String[] {TYPE_SINGLELOGD};
    }

    /**
     * Sets the concentration of the chloride ion.
     *
     * @param c concentration
     */
    public void setCloridIonConcentration(double c) {
        logDPredictor.setCloridIonConcentration(c);
    }

    /**
     * Sets the concentration of the sodium and potassium ions.
     *
     * @param c concentration
     */
    public void setNaKIonConcentration(double c) {
        logDPredictor.setNaKIonConcentration(c);
    }

    /**
     * Sets the lower pH value of the pH interval.
     *
     * @param lower lower pH value
     */
    public void setpHLower(double lower) {
        logDPredictor.setpHLowerLimit(lower);
    }

    /**
     * Sets the upper pH value of the pH interval.
     *
     * @param upper upper pH value
     */
    public void setpHUpper(double upper) {
        logDPredictor.setpHUpperLimit(upper);
    }

    /**
     * Sets the pH step size.
     *
     * @param step pH step size
     */
    public void setpHStep(double step) {
        logDPredictor.setpHStepSize(step);
    }

    /**
     * Sets the single desired pH value.
     * The step size is set to 1.0 automatically.
     *
     * @param pH pH value
     */
    public void setpH(double pH) {
        // A single pH is modelled as an interval whose bounds are equal, so the step only needs to
        // be nonzero.
        logDPredictor.setpHLowerLimit(pH);
        logDPredictor.setpHUpperLimit(pH);
        logDPredictor.setpHStepSize(1.0);
    }

    /**
     * Decides whether tautomerism effect is taken into account in the calculations or not.
     * @param considerTautomerization tautomerism effect is taken into account
     */
    public void setConsiderTautomerization(boolean considerTautomerization) {
        logDPredictor.setTakeTautomerizaiton(considerTautomerization);
    }


    /**
     * Sets the logD calculation type of the predictor (HPLC effect).
     *
     * @param hplc whether the HPLC effect is considered
     */
    public void setConsiderHPLCEffect(boolean hplc){
        logDPredictor.setlogDCalcType(hplc);
    }

    /**
     * Checks whether a molecule can be processed or not.
     *
     * @param mol molecule to check
     * @throws PluginException if a molecule cannot be processed
     */
    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException("Calculation result is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }

    /**
     * Sets the molecule to process.
     *
     * @param mol molecule
     * @throws PluginException if any problem occurs
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
        // Clearing logDs drops results from the previous molecule until run() is called again.
        this.mol = mol;
        logDs = null;
    }

    /**
     * Sets the method to use for calculating the underlying logP value.
     *
     * @param method LogPMethod
     */
    public void setlogPMethod(LogPMethod method) {
        this.method = method;
        // Each method replaces all four weights, so weights set earlier are lost; CONSENSUS
        // averages the three built-in methods and leaves the user method at zero.
        switch (method) {
            case CONSENSUS:
                logDPredictor.setWeightOflogPMethods(1.0, 1.0, 1.0, 0.0);
                break;
            case BELDETIA:
                logDPredictor.setWeightOflogPMethods(1.0, 0.0, 0.0, 0.0);
                break;
            case KLOPMAN:
                logDPredictor.setWeightOflogPMethods(0.0, 1.0, 0.0, 0.0);
                break;
            case PHYSPROP:
                logDPredictor.setWeightOflogPMethods(0.0, 0.0, 1.0, 0.0);
                break;
            case USER_DEFINED:
                logDPredictor.setWeightOflogPMethods(0.0, 0.0, 0.0, 1.0);
                break;
        }
    }

    /**
     * Sets the method to use for calculating the underlying logP value.
     *
     * @param method method ID, either {@link #METHOD_VG}, {@link #METHOD_KLOP}, {@link #METHOD_PHYS},
     *               {@link #METHOD_USER_DEFINED}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setlogPMethod(int method) {
        switch (method) {
            case METHOD_VG -> this.setlogPMethod(LogPMethod.BELDETIA);
            case METHOD_KLOP -> this.setlogPMethod(LogPMethod.KLOPMAN);
            case METHOD_PHYS -> this.setlogPMethod(LogPMethod.PHYSPROP);
            case METHOD_USER_DEFINED -> this.setlogPMethod(LogPMethod.USER_DEFINED);
            // Any unknown ID, including METHOD_WEIGHTED, falls back to CONSENSUS.
            default -> this.setlogPMethod(LogPMethod.CONSENSUS);
        }
    }

    /**
     * Sets the weights of the different logP calculation methods.
     *
     * @param wVG   weight of the VG method
     * @param wKLOP weight of the Klopman method
     * @param wPHYS weight of the Physprop method
     * @param wUSER weight of the user defined method
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setWeightOfMethods(double wVG, double wKLOP, double wPHYS, double wUSER) {
        logDPredictor.setWeightOflogPMethods(wVG, wKLOP, wPHYS, wUSER);
    }

    public static String[] getLogPTrainingIds() {
        return logPPlugin.getTrainingIds();
    }

    /**
     * Sets the logP training results based on the given training identifier.
     *
     * @param trainingId training identifier
     * @throws PluginException if the training identifier is not set or its parameter file cannot be read
     */
    public void setLogPTrainingId(String trainingId) throws PluginException {
        if (trainingId == null || trainingId.isEmpty()) {
            throw new PluginException("Training ID is not set.");
        }
        // The "logp:" prefix is added only when missing, so "abc" and "logp:abc" load the same
        // parameters.
        String trainingIdWithPrefix = trainingId;
        if (!trainingId.startsWith("logp:")) {
            trainingIdWithPrefix = "logp:" + trainingId;
        }
        try {
            logDPredictor.setLogPTrainingResults(
                    TrainerUtils.loadParameters(trainingIdWithPrefix)
            );
        } catch (IOException e) {
            throw new PluginException("Cannot load parameter file for training '" + trainingId + "'.", e);
        }
    }

    /**
     * Sets LogP training parameters.
     *
     * @param inputStream stream for reading LogP training parameters
     * @throws PluginException if cannot load LogP training
     */
    public void setLogPTraining(InputStream inputStream) throws PluginException {
        try {
            logDPredictor.setLogPTrainingResults(
                    TrainerUtils.loadParameters(inputStream)
            );
        } catch (IOException e) {
            throw new PluginException("Cannot load logP parameter stream for training .", e);
        }
    }

    public void setpKaCorrectionLibrary(String correctionLibraryId) {
        logDPredictor.setpKaCorrectionLibrary(correctionLibraryId);
    }

    public void setpKaCorrectionLibrary(InputStream inputStream) throws PluginException {
        try {
            logDPredictor.setpKaCorrectionLibrary(PKaTrainingUtil.loadCorrectionData(inputStream));
        } catch (IOException e) {
            throw new PluginException("Cannot load pka parameter stream for training .", e);
        }
    }

    @Override
    public boolean run() throws PluginException {
        checkLicense();
        // This may switch tautomerization off for the predictor itself, so the setting stays off
        // for later molecules until it is set again.
        setTautomerQueryState(mol);
        logDs = logDPredictor.predict(mol);
        // refcount counts the non-NaN reference slots and sizes the arrays returned by getRefpHs
        // and getReflogDs; it stays zero when the reference type is not requested.
        refcount = 0;
        if (ArrayTools.contains(types, TYPE_REFLOGD)) {
            for (int i = 0; i < REF_COUNT; i++) {
                if (!Double.isNaN(refpHs[i])) {
                    reflogDs[i] = logDPredictor.calclogDatFixpH(refpHs[i]);
                    refcount++;
                }
            }
        }
        // A critical error is reported as failure; getErrorMessage gives its text.
        return !logDPredictor.getCriticalErrorFlag();
    }

    @Override
    public String getErrorMessage() {
        if (logDPredictor.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        return "";
    }

    /**
     * Returns the warning message, if any; otherwise an empty string.
     *
     * @return warning message
     */
    public String getWarningMessage() {
        return (logDPredictor.isValidElectrolyteConcentrations() ? "" : "Cation and anion concentrations should be between 0.0 and 0.25");
    }

    /**
     * Calculates the logD value at the given pH value.
     * This method can be called independently of {@link #run()}.
     * However, it is recommended to run this method only after {@link #run()} has run at least once.
     *
     * @param pH a pH
     * @return logD
     * @throws PluginException if the calculation cannot be performed
     */
    public double calclogD(double pH) throws PluginException {
        checkLicense();
        // This predicts for the current molecule without the tautomer size check that run()
        // applies.
        return logDPredictor.predict(mol, pH);
    }

    /**
     * Returns the hydrophobicity.
     *
     * @return hydrophobicity value
     */
    public double getHidrophobicity() {
        return logDPredictor.getHidrofhobicity();
    }

    /**
     * Returns the dissociation category.
     *
     * @return dissociation category
     */
    public String getChargeCategory() {
        return logDPredictor.getChargeCategory();
    }

    @Override
    public Object[] getResultTypes() {
        return (Object[]) types;
    }

    /**
     * Returns the reference pH values.
     *
     * @return reference pHs
     */
    public double[] getRefpHs() {
        // Slots are compacted in their original order, so with ref2 disabled the array holds the
        // first, third and fourth pH values.
        double[] r = new double[refcount];
        if (refcount == 0) {
            return r;
        }
        int k = 0;
        for (int i = 0; i < REF_COUNT; i++) {
            if (!Double.isNaN(refpHs[i])) {
                r[k++] = refpHs[i];
            }
        }
        return r;
    }

    /**
     * Returns the reference logD reference values.
     *
     * @return reference logDs
     */
    public double[] getReflogDs() {
        double[] r = new double[refcount];
        if (refcount == 0) {
            return r;
        }
        int k = 0;
        for (int i = 0; i < REF_COUNT; i++) {
            // Filtering on refpHs rather than reflogDs keeps both arrays aligned index by index.
            if (!Double.isNaN(refpHs[i])) {
                r[k++] = reflogDs[i];
            }
        }
        return r;
    }

    /**
     * Returns the logD at the lowest pH in the pH interval.
     *
     * @return logD
     */
    public double getlogD() {
        // This is the first element of the interval, which is the only value when a single pH was
        // set; it fails if run() has not produced results yet.
        return logDs[0];
    }

    /**
     * Returns the pH interval.
     *
     * @return pHs
     */
    public double[] getpHs() {
        double[] pHs = logDPredictor.getpH();
        // The copy keeps callers from changing the predictor's own pH array.
        double[] r = new double[pHs.length];
        for (int i = 0; i < pHs.length; i++) {
            r[i] = pHs[i];
        }
        return r;
    }

    /**
     * Returns the logD values at each pH in the pH interval.
     *
     * @return logDs
     */
    public double[] getlogDs() {
        return logDs;
    }

    @Override
    public int getResultDomain(Object type) {
        return 2;
    }

    @Override
    public int getResultCount(Object type) {
        return 1;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase(TYPE_LOGD)) {
            // Each result is a two-row table: row 0 holds pH values and row 1 the matching logD
            // values.
            return new double[][] {getpHs(), getlogDs()};
        } else if (typestr.equalsIgnoreCase(TYPE_REFLOGD)) {
            return new double[][] {getRefpHs(), getReflogDs()};
        } else if (typestr.equalsIgnoreCase(TYPE_SINGLELOGD)) {
            return Double.valueOf(getlogD());
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    /**
     * Calculates the logD value at the given pH value.
     *
     * @param type logD
     * @param arg  a pH
     * @return logD
     * @throws PluginException if the argument is not a pH value or the calculation cannot be performed
     * @deprecated {@link #getResult(Object, int)} or {@link #calclogD(double pH)} should be used instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object getResult(Object type, String arg) throws PluginException {
        double pH = 0.0;
        try {
            pH = Double.parseDouble(arg);
        } catch (NumberFormatException e) {
            throw new PluginException("Argument string is not a pH value: " + arg);
        }
        return Double.valueOf(calclogD(pH));
    }

    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        // A single logD result is a Double and so cannot be formatted here.
        if (!(result instanceof double[][])) {
            throw new PluginException("Result is not a double[][] object: " + result);
        }
        return format((double[][]) result, 3);
    }

    @Override
    public Molecule getImageMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
        if (keepHydrogens) {
            restoreExplicitHydrogens(mol);
        }
        return mol;
    }

    private void setTautomerQueryState(Molecule mol) {
        // Tautomer handling is turned off for molecules with more than 70 atoms.
        if (mol.getAtomCount() > 70) {
            logDPredictor.setTakeTautomerizaiton(false);
        }
    }

    /**
     * Standardizes the molecule.
     */
    @Override
    public void standardize(Molecule mol) {
        // The order matters: sgroups are expanded and hydrogens made implicit before ionic groups
        // are standardized, and dearomatizing before aromatizing gives a consistent aromatic form
        // before nitrogen bonds are examined.
        mol.ungroupSgroups();
        Hydrogenize.convertExplicitHToImplicit(mol, 49151);
        standardizeIonicGroups(mol);
        mol.dearomatize();
        mol.aromatize(1);
        setYlideNitrogen(mol);        
        CleanUtil.setCTWigglyBond(mol);
    }

    private void setYlideNitrogen(Molecule mol) {
        int i, j, k;
        int atno, atomCount;
        int nitrogenType = -1;
        //nitrogen type: 1: 3 non-aromatic bonds
        //               2: 4 bonds
        //               3: 3 bonds with at least one aromatic bond
        int oxygenCount;
        atomCount = mol.getAtomCount();
        oxygenCount = 0;
        // At most 20 doubly bonded oxygens per nitrogen fit; k restarts at zero for each nitrogen.
        MolAtom[] oxygens = new MolAtom[20];
        MolBond[] oxygenBonds = new MolBond[20];
        for (i = 0; i < atomCount; i++) {
            MolAtom atom = mol.getAtom(i);
            atno = atom.getAtno();
            // Only neutral nitrogens are examined, so a nitrogen that is already charge separated
            // is left alone.
            if (atno == 7 && atom.getCharge() == 0) {
                int bondCount = atom.getBondCount();
                if (bondCount == 3 && atom.hasAromaticBond()) {
                    nitrogenType = 3;
                } else if (bondCount == 3) {
                    nitrogenType = 1;
                } else if (bondCount == 4) {
                    nitrogenType = 2;
                }
                k = 0;
                for (j = 0; j < atom.getBondCount(); j++) {
                    MolBond bond = atom.getBond(j);
                    if (bond.getType() == MolBond.DOUBLE) {
                        MolAtom ligand = atom.getLigand(j);
                        int ligandAtno = ligand.getAtno();
                        if (ligandAtno == 8) {
                            oxygenCount++;
                            oxygens[k] = ligand;
                            oxygenBonds[k] = bond;
                            k++;
                        }
                    }
                }
                // convert N=O to the charge-separated N(+)-O(-) form
                if (oxygenCount == 1 && (nitrogenType == 3 || nitrogenType == 2)) {
                    atom.setCharge(1);
                    oxygens[0].setCharge(-1);
                    oxygenBonds[0].setType(MolBond.SINGLE);
                } else if (oxygenCount == 2 && nitrogenType == 1) {
                    atom.setCharge(1);
                    oxygens[0].setCharge(-1);
                    oxygenBonds[0].setType(MolBond.SINGLE);
                }
                // The type and count are reset so the next nitrogen starts fresh; nitrogens with
                // other bond counts keep type -1 and are never converted.
                nitrogenType = -1;
                oxygenCount = 0;
            }
        }
    }
}
