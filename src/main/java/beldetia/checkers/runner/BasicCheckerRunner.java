/*
 * Runs an ordered list of checkers over one molecule and collects their results, then applies
 * fixers to the errors found. Both `checkAndWait` (on the calling thread) and `check` (on a
 * background thread) run the same `checkStrategy`. That strategy shares mutable state with the
 * getters: the index, the cancel and doodle flags, and the result list. At the end it signals
 * completion through the "checking" property change. Fixing re-runs each checker and picks a fixer
 * from the error-type default map or, failing that, from the registry.
 */
package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.registry.CheckerFixerRegistry;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.checkers.result.ExternalStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.license.LicenseThread;
import beldetia.struc.Molecule;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs checkers in the specified order. The default order is defines at
 * {@link ConfigurationReader} implementations at loading the configuration.
 */
public class BasicCheckerRunner implements CheckerRunner {

    // Work variables
    protected Molecule molecule;
    /**
     * Replaced with a fresh list at the start of each run, so a list obtained earlier is not
     * changed by later runs.
     */
    private List<StructureCheckerResult> resultList;
    private List<StructureChecker> checkerList;
    private final CheckerFixerRegistry registry;
    /**
     * Starts true, together with isDoodle, so isChecking reports false before the first run.
     */
    private boolean canceled = true;
    private boolean isDoodle = true;
    /**
     * Position of the checker being run; it drives the loop, progress reporting and the current
     * checker name.
     */
    private int index = 0;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    protected Thread backgroundThread = null;
    /**
     * Error-type fixers that take precedence over registry lookups; the checker-list constructors
     * set it to an empty map.
     */
    private Map<StructureCheckerErrorType, StructureFixer> errorTypeDefaultFixerMap;
    private boolean ignoreConfigurationErrors = false;

    private final Runnable checkStrategy = new Runnable() {

        @Override
        public void run() {
            // Resets the flags and index before the loop, so a runner that was canceled or stopped
            // by a doodle can run again.
            setCanceled(false);
            setDoodle(false);
            setIndex(0);
            setResultList(new ArrayList<StructureCheckerResult>());
            // Stops once any condition in isChecking fails; cancel and doodle are only seen here,
            // so the checker in progress always finishes.
            while (isChecking()) {
                StructureChecker checker = getCheckerList().get(getIndex());
                if (!checker.isValid()) {
                    if (!ignoreConfigurationErrors) {
                        // Any invalid checker aborts the whole run with all invalid positions
                        // listed, unless configuration errors are ignored, in which case it is
                        // skipped.
                        throw new IllegalArgumentException(createErrorMessage(checkerList));
                    }
                } else {
                    StructureCheckerResult result = checker.check(getMolecule());
                    if (result != null) {
                        convertResult(result);
                        getResultList().add(result);
                        // A DOODLE result is kept in the list but ends the run, so later checkers
                        // are not run.
                        if (result.getErrorType().equals(StructureCheckerErrorType.DOODLE)) {
                            setDoodle(true);
                        }
                    }
                }
                setIndex(getIndex() + 1);
            }
            // Fired on every run, because the old and new values differ, including runs ended by
            // cancel or doodle.
            getChangeSupport().firePropertyChange("checking", true, false);
        }
    };

    @Deprecated
    public BasicCheckerRunner(ConfigurationReader configurationReader){
        setConfigurationReader(configurationReader);
        // The registry is built from the default configuration, not from the reader passed in,
        // which only provides the checker list and default fixers.
        registry = new CheckerFixerRegistry(new DefaultConfigurationReader());
    }
    
    @Deprecated
    public BasicCheckerRunner(ConfigurationReader configurationReader, CheckerFixerFactory checkerFixerFactory){
        setConfigurationReader(configurationReader);
        registry = new CheckerFixerRegistry(new DefaultConfigurationReader(checkerFixerFactory));
    }
    
    @Deprecated
    public BasicCheckerRunner(List<StructureChecker> checkerList) {
        this(checkerList, true);
    }
    
    @Deprecated
    public BasicCheckerRunner(List<StructureChecker> checkerList, boolean addFixers) {
        // With addFixers the registry comes from the default configuration; without it, it is
        // built from the given checkers themselves.
        setCheckerList(checkerList);
        errorTypeDefaultFixerMap = Collections.emptyMap();
        if (addFixers) {
            registry = new CheckerFixerRegistry(new DefaultConfigurationReader());
        } else {
            registry = new CheckerFixerRegistry(checkerList);
        }
    }
    
    @Override
    public void setConfigurationReader(ConfigurationReader configurationReader) {
        setCheckerList(configurationReader.getCheckerList());
        this.errorTypeDefaultFixerMap = configurationReader.getErrorTypeDefaultFixerMap();
    }

    /**
     * Runs the fixers one-by-one for each error. Preserves the order of checkers.
     * @return true if fixed, false otherwise
     */
    @Override
    public boolean fix() {
        // Each checker re-checks the current molecule, so fixes made for earlier checkers affect
        // what later ones find; a null result means no error and is skipped.
        for (StructureChecker checker : getCheckerList()) {
            if (!checker.isValid()) {
                if (!ignoreConfigurationErrors) {
                    throw new IllegalArgumentException(createErrorMessage(checkerList));
                }
            }else {
                StructureCheckerResult result = checker.check(getMolecule());
                if (result != null) {
                    convertResult(result);
                    // Stops at the first error that cannot be fixed, leaving later checkers unrun.
                    if (!fix(result)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs the fixers against one single error result.
     * @param result the result of checking an error
     * @return true if fixed, false otherwise
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        // A default fixer for the error type wins over the registry; otherwise only the first
        // registry fixer is tried, and no fixer means false.
        if (errorTypeDefaultFixerMap.containsKey(result.getErrorType())) {
            return errorTypeDefaultFixerMap.get(result.getErrorType()).fix(result);
        }
        if (getFixers(result).size() > 0) {
            return getFixers(result).get(0).fix(result);
        }
        return false;
    }

    /**
     * Returns the list of fixers for the provided result.
     * @param result the result of checking an error
     * @return the list of fixers for the provided result
     */
    @Override
    public List<StructureFixer> getFixers(StructureCheckerResult result) {
        // Only results that are EXTERNAL and also carry an error code are looked up by code; an
        // EXTERNAL result without the interface falls back to the type lookup.
        if (result.getErrorType() == StructureCheckerErrorType.EXTERNAL
                && result instanceof ExternalStructureCheckerResult) {
            return registry.getExternalFixer(((ExternalStructureCheckerResult) result).getErrorCode());
        } else {
            return registry.getFixer(result.getErrorType());
        }
    }

    @Override
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * Runs the checkers in a background thread, after the previous run finished.
     * The end of checking is reported through the "checking" property change event.
     */
    @Override
    public void check() {
        // Waits for the previous run so two runs never share the index and result list at once; an
        // interrupt ends the wait and the new run starts anyway.
        if (backgroundThread != null) {
            try {
                backgroundThread.join();
            } catch(InterruptedException e) { }
        }
        backgroundThread = new LicenseThread(getStrategy());
        backgroundThread.start();
    }

    @Override
    public void cancel() {
        // Only sets the flag; the strategy sees it before starting the next checker.
        setCanceled(true);
    }

    @Override
    public int getCurrent() {
        return getIndex();
    }

    @Override
    public String getCurrentCheckerName() {
        return getCheckerList().get(getIndex()).getName();
    }

    @Override
    public int getProgessLength() {
        return getCheckerList().size();
    }

    @Override
    public List<StructureCheckerResult> getResultList() {
        return resultList;
    }

    @Override
    public boolean isChecking() {
        // Example: with three checkers and no doodle or cancel, this is true for index 0 to 2 and
        // false at 3.
        return !isDoodle() && !isCanceled() && getIndex() < getCheckerList().size();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener changeListener) {
        getChangeSupport().addPropertyChangeListener(changeListener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public List<StructureCheckerResult> checkAndWait() {
        // Runs the strategy on the calling thread, so listeners get the "checking" event before
        // this method returns.
        getStrategy().run();
        return getResultList();
    }

    /**
     * Does nothing here; subclasses override it to adjust each result before it is stored or
     * fixed.
     */
    protected void convertResult(StructureCheckerResult result) {
    }

    protected Runnable getStrategy() {
        return checkStrategy;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    protected void setDoodle(boolean isDoodle) {
        this.isDoodle = isDoodle;
    }

    protected boolean isDoodle() {
        return isDoodle;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    protected int getIndex() {
        return index;
    }

    protected void setResultList(List<StructureCheckerResult> resultList) {
        this.resultList = resultList;
    }

    protected void setCheckerList(List<StructureChecker> checkerList) {
        this.checkerList = checkerList;
    }

    protected List<StructureChecker> getCheckerList() {
        return checkerList;
    }

    protected Molecule getMolecule() {
        return molecule;
    }

    protected void setChangeSupport(PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }

    protected PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /**
     * Returns the current checker configuration.
     * @return {@code List<StructureChecker>}
     */
    @Override
    public List<StructureChecker> getCheckerConfiguration() {
        // Returns a copy, so callers cannot reorder or change the runner's own checker list.
        return new ArrayList<StructureChecker>(checkerList);
    }

    @Override
    public void setIgnoreConfigurationErrors(boolean ignore) {
        this.ignoreConfigurationErrors = ignore;
    }

    /**
     * Lists 1-based positions: invalid checkers at indexes 0 and 2 give "1-" plus the first
     * class's simple name, then "3-" plus the second's, each followed by a space, then a final
     * ".".
     */
    private static String createErrorMessage(List<StructureChecker> checkerList) {
        StringBuilder result = new StringBuilder(
                "The provided checker configuration contains errors."
                + " The indexes of invalid checkers: ");
        for (int i = 0; i < checkerList.size(); i++) {
            StructureChecker checker = checkerList.get(i);
            if (!checker.isValid()) {
                result.append(i + 1);
                result.append("-");
                result.append(checker.getClass().getSimpleName());
                result.append(" ");
            }
        }
        result.append(".");
        return result == null ? "" : result.toString();
    }
}
