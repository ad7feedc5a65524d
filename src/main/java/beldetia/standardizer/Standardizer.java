package beldetia.standardizer;

import beldetia.calculations.stereo.StereoCorrector;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.standardizer.configuration.ConfigurationUtility;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.standardizer.runner.BasicStandardizerRunner;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Standardizer class to standardize molecules.
 */
@PublicApi
public class Standardizer {

    /**
     * Runner for standardizing
     */
    private BasicStandardizerRunner runner;

    /**
     * Flag indicates whether post-processing stereo correction should be
     * performed after standardazation.
     */
    private boolean stereoFix = false;

    /**
     * ID of the license environment to use
     */
    private String licenseEnvironment = "";

    /**
     * Stores the result of the recent calculation
     */
    private List<Changes> changeList;

    /**
     * ID of the FINAL_CLEAN task that should be the last descriptor during the
     * standardization
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final String FINAL_CLEAN_ID = "FINAL_CLEAN";

    /**
     * Logger object.
     */
    private static final Logger logger = StandardizerLogger.getLogger();

    /**
     * Constructor that uses configuration in string format or alias to
     * standardizer configuration
     *
     * @param configuration
     * @throws IllegalArgumentException
     */
    public Standardizer(String configuration) throws IllegalArgumentException {
        // Reader selection and validation of the configuration string or alias happen in
        // StandardizerUtil, and any IllegalArgumentException from there reaches the caller.
        StandardizerConfigurationReader reader = StandardizerUtil.initializeReader(configuration);
        runner = new BasicStandardizerRunner(reader);
    }

    /**
     * Constructor that uses configuration in string format and optional path
     * and alias to standardizer configuration
     *
     * @param configuration
     * @throws IllegalArgumentException
     */
    public Standardizer(String configuration, String path) throws IllegalArgumentException {
        StandardizerConfigurationReader reader = StandardizerUtil.initializeReader(configuration);
        // The path is set on the reader before the runner is built, so the runner is constructed
        // from a reader that already has it.
        reader.setPath(path);
        runner = new BasicStandardizerRunner(reader);
    }

    /**
     * Constructor that uses configuration saved in file
     *
     * @param file configuration file
     * @throws IllegalArgumentException
     */
    public Standardizer(File file) throws IllegalArgumentException {
        try {
            StandardizerConfigurationReader reader = new StandardizerXMLReader(
                new FileInputStream(file));
            // The path is the directory holding the configuration file, taken from the absolute
            // file so that a bare relative name still has a parent.
            reader.setPath(file.getAbsoluteFile().getParent());
            runner = new BasicStandardizerRunner(reader);
        } catch (FileNotFoundException ex) {
            // The missing file is reported as an IllegalArgumentException that keeps the original
            // exception as its cause.
            throw new IllegalArgumentException(
                "Counfiguration file can not be found:\n" + file.getAbsolutePath(), ex);
        }
    }

    /**
     * Constructor that uses configuration arrived in {@link InputStream}
     *
     * @param stream
     * @throws IllegalArgumentException
     */
    public Standardizer(InputStream stream) throws IllegalArgumentException {
        // This constructor does not set a path on the reader.
        runner = new BasicStandardizerRunner(new StandardizerXMLReader(stream));
    }

    /**
     * Constructor that uses {@link StandardizerConfiguration} to
     * create the runner object
     *
     * @param configuration
     * @throws IllegalArgumentException
     */
    public Standardizer(StandardizerConfiguration configuration) throws IllegalArgumentException {
        runner = new BasicStandardizerRunner(configuration);
    }

    /**
     * Copy constructor
     *
     * @param standardizer
     */
    public Standardizer(Standardizer standardizer) {
        try {
            // When cloning fails the error is only logged, the runner stays null, and later calls
            // that use the runner will fail. The stereo fix and license settings are still copied.
            runner = standardizer.runner.clone();
        } catch (CloneNotSupportedException ex) {
            logger.log(Level.SEVERE, "Standardizer can not be cloned:" + standardizer.runner.getClass().getName(), ex);
        }
        stereoFix = standardizer.stereoFix;
        licenseEnvironment = standardizer.licenseEnvironment;
    }

    /**
     * Checks license.
     *
     * @return
     */
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Standardizer", licenseEnvironment);
    }

    /**
     * Sets the license environment
     *
     * @param env
     */
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
        // The environment is kept here for isLicensed and is also passed on to the runner, so both
        // checks use the same value.
        runner.setLicenseEnvironment(env);
    }

    /**
     * Returns the atom mapping data saved during the last standardization.
     *
     * @return atom mapping data
     */
    public int[] getOldToNew() {
        // Changes.oldToNew works on the list stored by the last standardize call together with the
        // runner's current molecule. Before any standardization the list is null.
        return Changes.oldToNew(changeList, runner.getMolecule());
    }

    /**
     * Returns the atom mapping data saved during the last standardization.
     *
     * @return atom mapping data
     */
    public int[] getNewToOld() {
        return Changes.newToOld(changeList, runner.getMolecule());
    }

    /**
     * Convenient method adding FINAL_CLEAN to the end of the standardization
     * process.
     *
     * @throws IllegalArgumentException
     * @deprecated May be removed in the next releases. Use {@link ConfigurationUtility#setFinalClean(StandardizerConfiguration)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setFinalClean() throws IllegalArgumentException {
        ConfigurationUtility.setFinalClean(getConfiguration());
    }

    /**
     *
     * @param dim
     * @throws IllegalArgumentException
     * @deprecated May be removed in the next releases. Use {@link ConfigurationUtility#setFinalClean(StandardizerConfiguration, int)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setFinalClean(int dim) throws IllegalArgumentException {
        ConfigurationUtility.setFinalClean(getConfiguration(), dim);
    }

    /**
     *
     * @param dim
     * @param partial
     * @throws IllegalArgumentException
     * @deprecated May be removed in the next releases. Use {@link ConfigurationUtility#setFinalClean(StandardizerConfiguration, int, boolean)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setFinalClean(int dim, boolean partial) throws IllegalArgumentException {
        ConfigurationUtility.setFinalClean(getConfiguration(), dim, partial);
    }

    /**
     * Standardizes the molecule.
     *
     * @param mol molecule to be standardized
     * @return list of the changes
     */
    public List<Changes> standardize(Molecule mol) throws LicenseException, IllegalArgumentException {
        runner.setMolecule(mol);
        // changeList is stored before the optional stereo fix, so the atom mappings describe the
        // runner's result and not the wedge clean-up.
        changeList = runner.standardizeAndWait();
        // The stereo correction runs on the caller's molecule after the runner has finished, and
        // only when setFinalStereoFix(true) was called.
        if (stereoFix) {
            StereoCorrector.removeInvalidWedges(mol);
            StereoCorrector.removeInvalidEnhancedStereo(mol);
        }
        // The returned list comes from the runner again and is not necessarily the same object as
        // changeList.
        return runner.getChanges();
    }

    /**
     * Returns the index of the applied StndardizerAction objects in the current
     * configuration. Return value is sensible to the active groups setting.
     *
     * @return index of the applied actions
     */
    public int[] getAppliedTaskIndexes() {
        // For each applied action this finds its position in the configuration list. If equals
        // matches several entries, the last index wins. With no match the slot keeps its default
        // of 0, which cannot be told apart from a real match at index 0.
        List<StandardizerAction> config = runner.getConfiguration().getActions();
        List<StandardizerAction> applied = runner.getAppliedActions();
        int[] result = new int[applied.size()];
        for (int i = 0; i < result.length; i++) {
            int counter = 0;
            for (StandardizerAction action : config) {
                if (applied.get(i).equals(action)) {
                    result[i] = counter;
                }
                counter++;
            }
        }
        return result;
    }

    /**
     * Return the ID of the applied standardizer actions.
     *
     * @return array of IDs
     */
    public String[] getAppliedTaskIDs() {
        List<StandardizerAction> applied = runner.getAppliedActions();
        String[] result = new String[applied.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = applied.get(i).getID();
        }
        return result;
    }

    /**
     * If <code>true</code>, final stereo fix will be applied even if
     * standardizing configuration does not cotnain "FINAL_CLEAN" task in active
     * groups.
     *
     * @param clean
     */
    public void setFinalStereoFix(boolean clean) {
        stereoFix = clean;
    }

    /**
     * Sets the active groups for standardization
     *
     * @param groups array of the identifiers of active groups
     * @deprecated May be removed in the next releases.
     */
    @Deprecated
    public void setActiveGroups(String[] groups) {
        runner.setTargetGroups(groups);
    }

    /**
     * Returns the configuration of standardizer
     *
     * @return StandardizerConfiguration object
     */
    public StandardizerConfiguration getConfiguration() {
        // runner is null only when the copy constructor failed to clone, so null is returned in
        // that case.
        if (runner != null) {
            return runner.getConfiguration();
        }
        return null;
    }

    /**
     * Returns the used environment of license
     *
     * @return
     */
    public String getLicenseEnvironment() {
        return licenseEnvironment;
    }

    /**
     * Returns the final stereo fix setting. See
     * {@link Standardizer#setFinalStereoFix(boolean) setFinalStereoFix} method
     * for more information.
     *
     * @return the final stereo fix setting
     */
    public boolean isStereoFix() {
        return stereoFix;
    }

    /**
     * Sets if the configuration errors should be ignored. Default is false.
     * @param ignore
     */
    public void setIgnoreConfigurationErrors(boolean ignore) {
        runner.setIgnoreConfigurationErrors(ignore);
    }

}
