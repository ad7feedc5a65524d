package beldetia.marvin.calculations;

import beldetia.calculations.CalculationException;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.pka.PKaLargeModel;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.util.Properties;

/**
 * <p>
 * The Major microspecies plugin calculates the major microspecies as the primary result and can also calculate the microspecies
 * itself, the number of microspecies and their distribution. The displayable result is the major microspecies.<br>
 *
 * The plugin can work in two modes that also determine available results. If pH is not set, the microspecies are calculated.
 * If pH is set, the major microspecies is determined at the given pH value, and the microspecies distribution
 * can also be calculated.</p>
 */
@PublicApi
@HasSpecialLicenseRule
public class MajorMicrospeciesPlugin extends CalculatorPlugin {
    
    private static final String ACCESS_ERROR_MSG = "Call run() before getting results.";
    private static final String PHSET_ERROR_MSG = "Microspecies are calculated only if pH is not set.";
    private static final String PHUNSET_ERROR_MSG = "Major microspecies are calculated only if pH is set.";
    private static final String PHNOTSET_ERROR_MSG = "Microspecies distribution is calculated only if pH is set.";
    private static final String NOMSDISTR_ERROR_MSG = "Microspecies distribution calculation is not available in ";
    private static final String[] TYPE_RANGE = {"major-ms", "ms", "ms-count", "ms-distr"};
    
    private final Object[] types = {"major-ms"};
    private Molecule mol = null;
    private Molecule majorms = null;
    private Molecule vMol = null;
    private boolean valid = false;
    private String format = "smiles";

    // whether the microspecies distribution is calculated
    private boolean msdistr = true; 
    /**
     * NaN means pH is unset, which selects the microspecies mode; any other value selects the
     * major microspecies mode.
     */
    private double pH = Double.NaN;
    private Ionizer ionizer = null;
    private PKaLargeModel proteinIonization = null;
    private boolean takeMajorTautomericForm = false;
    private int msCount = 0;
    private String correctionLibrary = null;
    private String correctionLibraryPath = null;
    boolean majorMspCalcError = false;
    
    

    /**
     * Clears the cached major microspecies and ionizer so results from the previous molecule are
     * never returned, and stores a standardized copy for the salt check before delegating.
     */
    public Molecule setMolecule(Molecule mol, boolean st, boolean om) throws PluginException {
        majorms = null;
        ionizer = null;
        setMolToCheckSaltProperty(mol);
        return setMolecule(mol, st, om, true);
    }

    public String getProductName() {
        return "Protonation Plugin Group";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {

        // setting pH if microspecies calculation is on
        pH = Double.NaN;
        // Microspecies mode is on unless the property is exactly "false" ignoring case; pH is only
        // read in that mode, otherwise it stays NaN.
        boolean microspecies = !"false".equalsIgnoreCase(params.getProperty("microspecies"));
        if (microspecies) {
            String pHstr = params.getProperty("pH");
            if (pHstr == null || pHstr.isEmpty()) {
                // The lowercase key is a fallback used only when "pH" is missing or empty.
                pHstr = params.getProperty("ph");
            }
            if (pHstr != null && pHstr.length() > 0) {
                // A non-numeric value throws NumberFormatException here.
                pH = Double.parseDouble(pHstr);
            }
        }
        
        // setting type
        msdistr = "true".equalsIgnoreCase(params.getProperty("msdistr"));
        // An unrecognised or missing type leaves the previous result type unchanged.
        String chtype = params.getProperty("type");
        if ("major-ms".equalsIgnoreCase(chtype) 
                || "ms-count".equalsIgnoreCase(chtype)) {
            // Only this one-element array is changed; getResultTypes returns the same array.
            types[0] = chtype.toLowerCase();
        } else if ("ms".equalsIgnoreCase(chtype) 
                || "ms-distr".equalsIgnoreCase(chtype)) {
            // These types read the sorted distribution, so its calculation is forced on regardless
            // of the msdistr property.
            types[0] = chtype.toLowerCase();
            msdistr = true;
        }
        
        // format
        format = params.getProperty("format");
        if (format == null) {
            format = "smiles";
        }

        // setting majortautomer
        setTakeMajorTatomericForm("true".equalsIgnoreCase(params.getProperty("majortautomer")));

        //setting hydrogens and correctionLibrary
        setKeepHydrogens(params);
        setCorrectionLibrary(params.getProperty("correctionlibrary"));

        //setting path of correctionLibrary
        setCorrectionLibraryPath(params.getProperty("correctionlibrarypath"));
    }

    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        try {
            // Invalid numbers are reported as PluginException instead of NumberFormatException.
            setpH(Double.parseDouble(arg));
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid pH: " + arg);
        }
    }
    
    public void setpH(double pH) {
        this.pH = pH;
    }

    /**
     * Returns the pH value.<br>
     * If the microspecies calculation mode was active during
     * {@link beldetia.marvin.calculations.MajorMicrospeciesPlugin#setParameters(java.util.Properties) setParameters}
     * (parameter microspecies was not false) and pH was set it will
     * be a valid double else Double.NaN is returned.
     * 
     * @return pH value, if pH was not set in microspecies calculation mode it is Double.NaN
     */
    public double getpH() {
        return pH;
    }
    
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
    }

    public void setTakeMajorTatomericForm(boolean takeMajorTautomericForm) {
        this.takeMajorTautomericForm = takeMajorTautomericForm;
    }

    public void setCorrectionLibrary(String correctionLibraryId) {
        correctionLibrary = correctionLibraryId;
    }
    
    public void setCorrectionLibraryPath(String correctionLibraryPath) {
        this.correctionLibraryPath = correctionLibraryPath;
    }

    /**
     * With the tautomer option the first structure of the dominant tautomer distribution is used,
     * standardized the same way as inputs.
     */
    protected final Molecule createModifiedInputMolecule(Molecule mol) throws PluginException {
        if (takeMajorTautomericForm) {
            //tautomerization if needed
            TautomerizationPlugin tplugin = new TautomerizationPlugin();
            tplugin.setLicenseEnvironment("LicenseEnvironmentForPartitioningPluginGroup");
            tplugin.setMolecule(mol);
            tplugin.setDominantTautomerDistributionCalculation(true);
            tplugin.run();
            Molecule majorTautomericForm = tplugin.getStructure(0);
            standardize(majorTautomericForm);
            return majorTautomericForm;
        } else {
            return mol;
        }
    }

    /**
     * Runs calculation.<br>
     * If the microspecies distribution is requested or pH is not set, the microspecies
     * are calculated, and if pH is also set, their distribution at the given pH.
     * @return true on a successful run, false otherwise
     * @throws PluginException
     */
    public boolean run() throws PluginException {
        checkLicense();
        majorms = null;
        valid = true;
        try {
            double pH = getpH();
            // With pH set and no distribution requested, no ionizer is built; the major
            // microspecies then comes lazily from the large model in getMajorMicrospecies.
            if (msdistr || Double.isNaN(pH)) {
                ionizer = createIonizer(msdistr, pH, mol);
            }
        } catch (CalculationException e) {
            throw new PluginException(e);
        }
        // A run without an ionizer always reports success; otherwise it fails exactly when the
        // ionizer flagged a critical error.
        return ionizer == null || !ionizer.getCriticalErrorFlag();
    }

    private Ionizer createIonizer(boolean msdistr, double pH, Molecule mol) {
        Ionizer ionizer = new Ionizer();
        if (correctionLibrary != null && correctionLibrary.length() != 0) {
            ionizer.setCorrectionLibrary(correctionLibrary);
        }
        if (correctionLibraryPath != null && correctionLibraryPath.length() != 0) {
            ionizer.setCorrectionLibraryAbsolutePath(correctionLibraryPath);
        }
        ionizer.setMolecule(mol);
        ionizer.calcMicroSpecies();
        // The distribution needs both the request and a real pH; calcMicroSpecies must run first.
        if (msdistr && !Double.isNaN(pH)) {
            ionizer.calcMsDistribution(pH);
        }
        return ionizer;
    }

    /**
     * Returns the major microspecies at the set pH.
     * @return the major microspecies with plugin specific settings.
     * @throws PluginException if pH is not set or run() was not called
     */
    public Molecule getMajorMicrospecies() throws PluginException {
        if (Double.isNaN(getpH())) {
            throw new PluginException(PHUNSET_ERROR_MSG);
        }
        if (valid) {
            // Computed once per run and cached; run() and setMolecule reset the cache.
            if (majorms == null) {
                majorms = getMajorMicrospecies(getpH(), mol);
                if (!isInputMoleculeAromatized()) {
                    majorms.dearomatize();
                }
            }
            return majorms;
        } else {
            throw new PluginException(ACCESS_ERROR_MSG);
        }
    }

    /**
     * The large model instance is reused across calls, and its error flag is copied into
     * majorMspCalcError after each calculation.
     */
    private Molecule getMajorMicrospecies(double pH, Molecule mol) {
        if (!Double.isNaN(pH)) {
            if(proteinIonization == null){
                proteinIonization = new PKaLargeModel();
            }
            Molecule clone = proteinIonization.getMajorMicroSpecies(pH, mol);
            majorMspCalcError = proteinIonization.getCriticalErrorFlag();
            checkHydrogens(clone);
            return clone;
        } else {
            // With no pH the input molecule itself is returned, not a copy.
            return mol;
        }
    }

    private void checkHydrogens(Molecule molecule) {
        if (keepHydrogens) {
            restoreExplicitHydrogens(molecule);
        }
    }
    
    /**
     * Returns the number of microspecies.<br>
     * If pH is not set, all microspecies are counted. If pH is set, only the
     * microspecies with a distribution value of at least 0.001 are counted.
     * @return the number of microspecies
     * @throws PluginException
     */
    public int getMicrospeciesCount() throws PluginException {
        if (valid) {
            msCount = 0;
            if (ionizer == null) {
                // Built lazily when run() did not create an ionizer; the distribution is
                // calculated only if pH is set, because the count threshold needs it.
                ionizer = createIonizer(!Double.isNaN(getpH()), getpH(), mol);
                msCount = 0;
            }
            // Without pH the total microspecies count is used; with pH, msCount stays 0 here and
            // the threshold loop below decides.
            if (Double.isNaN(getpH())) {
                msCount = ionizer.getMicroSpeciesCount();
            }
            if (msCount == 0) {
                // Counts leading entries of the sorted distribution while each is at least 0.001,
                // stopping at the first smaller one; sorted values 0.7, 0.25, 0.0499, 0.0004,
                // 0.0003 give a count of 3.
                for (int i = 0; i < ionizer.getMicroSpeciesCount() && ionizer.getSortedMsDistribution(i) >= 0.001; i++, msCount++);
            }
            return msCount;
        } else {
            throw new PluginException(ACCESS_ERROR_MSG);
        }
    }

    /**
     * Returns the microspecies with the given index. Available only if pH is not set.
     * @param index index of the microspecies
     * @return the microspecies at the given index
     * @throws PluginException
     */
    public Molecule getMicrospecies(int index) throws PluginException {
        if (valid) {
            if (!Double.isNaN(getpH())) {
                throw new PluginException(PHSET_ERROR_MSG);
            }
            // Relies on the ionizer that run() builds whenever pH is unset.
            Molecule ms = ionizer.getMicroSpecies(index);
            if (!isInputMoleculeAromatized()) {
                ms.dearomatize();
            }
            checkHydrogens(ms);
            return ms;
        } else {
            throw new PluginException(ACCESS_ERROR_MSG);
        }
    }

    /**
     * Returns the microspecies at the given index, the microspecies being sorted by
     * their distribution values. Available only if pH is set and the
     * microspecies distribution calculation is on.
     * @param index the index of the microspecies
     * @return the microspecies with plugin specific settings
     * @throws PluginException
     */
    public Molecule getSortedMicrospecies(int index)
            throws PluginException {
        if (valid) {
            // Sorted results need both the distribution calculation and a pH; each is checked with
            // its own message.
            if(!msdistr) {
                throw new PluginException(NOMSDISTR_ERROR_MSG + this.getClass().getName());
            }
            if (Double.isNaN(getpH())) {
                throw new PluginException(PHNOTSET_ERROR_MSG);
            }
            Molecule ms = ionizer.getSortedMicroSpecies(index);
            if (!isInputMoleculeAromatized()) {
                ms.dearomatize();
            }
            checkHydrogens(ms);
            return ms;
        } else {
            throw new PluginException(ACCESS_ERROR_MSG);
        }
    }

    /**
     * Returns the distribution value of the microspecies at the given index.
     * @param index the index of the microspecies
     * @return the distribution of the microspecies
     * @throws PluginException
     * @see #getSortedMicrospecies(int)
     */
    public double getSortedMsDistribution(int index)
            throws PluginException {
        if (valid) {
            if(!msdistr) {
                throw new PluginException(NOMSDISTR_ERROR_MSG + this.getClass().getName());
            }
            if (Double.isNaN(getpH())) {
                throw new PluginException(PHNOTSET_ERROR_MSG);
            }
            return ionizer.getSortedMsDistribution(index);
        } else {
            throw new PluginException(ACCESS_ERROR_MSG);
        }
    }

    public Object[] getResultTypes() {
        return types;
    }

    public int getResultDomain(Object type) {
        return 2;
    }

    @Override
    public int getResultCount(Object type) {
        // A single result is reported for every type.
        return 1;
    }

    /**
     * Type names match case-insensitively; the branch order follows the TYPE_RANGE indices.
     */
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals(TYPE_RANGE[0])) {
            return getMajorMicrospecies();
        } else if (typestr.equals(TYPE_RANGE[1])) {
            return getSortedMicrospecies(index);
        } else if (typestr.equals(TYPE_RANGE[2])) {
            return getMicrospeciesCount();
        } else if (typestr.equals(TYPE_RANGE[3])) {
            return getSortedMsDistribution(index);
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    public String getResultAsString(Object type,
            int index, Object result) throws PluginException {
        // Any critical error flag from either model refuses string conversion for every result
        // type.
        if (getErrorMessage() != "") {
            throw new PluginException("Inconsistent molecular structure.");
        }
        if (result instanceof Molecule) {
            Molecule mol = (Molecule) result;
            // Only molecules without coordinates are cleaned, in 2D on a clone, so the cached
            // result keeps no generated coordinates.
            if (MFileFormatUtil.isOutputCleanable(format) && mol.getDim() == 0) {
                mol = mol.cloneMoleculeWithDocument();
                Cleaner.clean(mol, 2, null);
            }
            try {
                return MolExporter.exportToFormat(mol, format);
            } catch (IOException e) {
                throw new PluginException(e);
            }
        } else if (result instanceof Integer) {
            return String.valueOf(((Integer) result).intValue());
        } else if (result instanceof Double) {
            double x = ((Double) result).doubleValue();
            return format(x);
        } else {
            throw new PluginException("Cannot convert result to String: "
                    + result);
        }
    }

    @Override
    protected Molecule getDisplayMolecule() throws PluginException {
        return getMajorMicrospecies();
    }
    
    public Molecule getResultMolecule() throws PluginException {
        if (valid) {
            // This is the cached major microspecies, so ungrouping here also changes what later
            // getMajorMicrospecies calls return.
            Molecule mol = getDisplayMolecule();
            mol.ungroupSgroups();
            return mol;
        }
        throw new PluginException(ACCESS_ERROR_MSG);
    }
    
    @Override
    public String getErrorMessage() {
        if(proteinIonization != null && proteinIonization.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        if(ionizer!=null && ionizer.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        return "";
    }
    
    public String getIonizerErrorMessage() {       
        String msg = "";
        // Both conditions can hold; their messages are then joined by a newline.
        if (ionizer != null && ionizer.getIonOverflowStatus()) {
            msg += "The number of ionizable atoms (" + ionizer.getMaxIonsCounter() + ") exceeds the specified limit (" + ionizer.getMaxIons() + ").";
        }
        if (ionizer != null && ionizer.getCriticalErrorFlag() ) {
            if (msg.length() > 0) {
                msg += "\n";
            }
            msg += "Inconsistent molecular structure.";
        }
        return msg;
    }
    
    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        // Each unsupported structure feature is rejected with its own message before any
        // calculation.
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
        if(isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }
    
    @Override
    public void standardize(Molecule mol) {
        // S-groups are ungrouped first so the following steps see the expanded structure.
        mol.ungroupSgroups();
        Hydrogenize.convertExplicitHToImplicit(mol, 49151);
        standardizeIonicGroups(mol);
        // Aromaticity is removed before aromatize(1) so it is recomputed from one uniform starting
        // form.
        mol.dearomatize();
        mol.aromatize(1);
        CleanUtil.setCTWigglyBond(mol);
        // Valence properties are reset to -1 on every atom after the structure changes.
        mol.atoms().forEach(a -> a.setValenceProp(-1));
    }

    /**
     * Setter of keepExplicitHydrogens flag variable. When this variable is true, the explicit hydrogens
     * of the input molecule are restored in the resulting microspecies.
     * @param keepExplicitHydrogens 
     */
    public void setKeepExplicitHydrogens(boolean keepExplicitHydrogens) {
        // Restoration happens in checkHydrogens on every returned microspecies.
        this.keepHydrogens = keepExplicitHydrogens;
    }
    
    @Override
    public boolean handlesMultiFragmentMolecules() {
       // Multi-fragment input is accepted only when the standardized input is a salt.
       if (isSaltCanExist()) {
           return true;
       } else {
           return false;
       }
    }
    
    /**
     * Stores a standardized copy of the given molecule for the salt check.
     * @param molecule 
     */
    private void setMolToCheckSaltProperty(Molecule molecule) {
        // Standardization works on a clone so the caller's molecule is left unchanged.
        vMol = molecule.clone();
        standardize(vMol);
    }
    
    /**
     * Returns true if the standardized input molecule is a salt form, otherwise it returns with false.
     */
    private boolean isSaltCanExist() {
        // Before any molecule is set, no salt is assumed.
        if(vMol == null) {
            return false;
        }
        // isSalt gets another clone so whatever it does to its argument cannot change vMol.
        Molecule cmol = vMol.clone();
        return Ionizer.isSalt(cmol);
    }
}
