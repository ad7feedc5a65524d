package beldetia.checkers.runner;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.logger.StructureCheckerLogger;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Runs checkers in the specified order. The default order is defined at {@link ConfigurationReader} implementations at
 * loading the configuration. Also supports logging and repetitive fix runs.
 */
@PublicApi
public class AdvancedCheckerRunner extends BasicCheckerRunner {

    /**
     * Stays null unless setLogger is called; every logging call below checks for null first.
     */
    protected StructureCheckerLogger logger = null;
    /**
     * Holds the checker of the latest fix call and is read by isFallBackToBasic, so the two must
     * run on the same thread without another fix in between.
     */
    private StructureChecker currentChecker = null;

    /**
     * Constructs an AdvancedCheckerRunner with the provided ConfigurationReader.
     * @param configurationReader the given {@code ConfigurationReader}
     */
    public AdvancedCheckerRunner(ConfigurationReader configurationReader) {
        super(configurationReader);
    }

    public AdvancedCheckerRunner(ConfigurationReader configurationReader, CheckerFixerFactory checkerFixerFactory) {
        super(configurationReader, checkerFixerFactory);
    }

    public AdvancedCheckerRunner(List<StructureChecker> checkerList) {
        super(checkerList);
    }

    @Override
    public boolean fix(StructureCheckerResult result) {
        return fix(result.getSource(), result);
    }

    /**
     * @param checker the {@link StructureChecker}
     * @param result
     * @return true if the fix was successful, false otherwise
     */
    protected boolean fix(StructureChecker checker, StructureCheckerResult result) {
        currentChecker = checker;
        // The clone is taken before any fixer runs, so the logger gets the molecule as it was next
        // to the fixed one.
        Molecule originalMolecule = result.getMolecule().clone();
        if (checker.getDescriptor() != null) {
            // A checker whose descriptor is not in FIX mode is never fixed here, and the basic
            // fallback is skipped too.
            if (!FixMode.FIX.equals(checker.getDescriptor().getFixMode())) {
                return false;
            }
            // Only the fixer whose class name matches the descriptor is tried. A failed try is
            // still logged, and the loop goes on to the next match.
            for (StructureFixer fixer: getFixers(result)) {
                // null pointer exception shouldn't happen here, checkers and fixers in pairs
                if (fixer.getClass().getName().equals(checker.getDescriptor().getFixerClassName())) {
                    boolean fixResult = fixer.fix(result);
                    if (getLogger() != null) {
                        getLogger().onFix(originalMolecule, result.getMolecule(), result, fixer, fixResult);
                    }
                    if (fixResult) {
                        return true;
                    }
                }
            }
        }
        // When no descriptor or fixer class name is set, the result goes to the error type default
        // or to the first registered fixer.
        if (isFallBackToBasic()) {
            return super.fix(result);
        }
        return false;
    }

    /**
     * @return true if current checker doesn't have a fixer
     */
    protected boolean isFallBackToBasic() {
        return currentChecker == null || currentChecker.getDescriptor() == null
                || currentChecker.getDescriptor().getFixerClassName() == null;
    }

    /**
     * Repeats check and fix rounds until no errors remain. It runs at most checkers + 1 rounds;
     * for example, 3 checkers allow 4 rounds, so fixes that keep bringing back errors still end.
     */
    @Override
    public boolean fix() {
        int iterationCount = 0;
        List<StructureCheckerResult> resultList = super.checkAndWait();
        if (getLogger() != null) {
            getLogger().onFirstCheck(getMolecule(), resultList);
        }
        /**
         * repeat fixing while errors remain and the iteration limit is not reached
         */
        while (resultList.isEmpty() == false && iterationCount < getCheckerList().size() + 1) {
            for (StructureChecker checker: getCheckerList()) {
                // Each checker is run again on the current molecule, because fixes made by earlier
                // checkers in the round may have changed it.
                StructureCheckerResult result = checker.check(getMolecule());
                if (result != null) {
                    convertResult(result);
                    fix(checker, result);
                }
            }
            resultList = super.checkAndWait();
            iterationCount++;
        }
        if (getLogger() != null) {
            getLogger().onLastCheck(getMolecule(), resultList);
        }
        return resultList.isEmpty();
    }

    /**
     * A single synchronous run, so the same list is logged as both first and last check.
     */
    @Override
    public List<StructureCheckerResult> checkAndWait() {
        List<StructureCheckerResult> resultList = super.checkAndWait();
        if (getLogger() != null) {
            getLogger().onFirstCheck(getMolecule(), resultList);
            getLogger().onLastCheck(getMolecule(), resultList);
        }
        return resultList;
    }

    @Override
    public void check() {
        if (getLogger() != null) {
            // Logging has to wait for the background check, so the check is started here and a
            // second thread joins the runner thread and logs the final result list.
            super.check();
            Thread thread = new Thread(() -> {
                if (backgroundThread != null) {
                    try {
                        backgroundThread.join();
                    } catch(InterruptedException e) { }
                }
                getLogger().onFirstCheck(getMolecule(), getResultList());
                getLogger().onLastCheck(getMolecule(), getResultList());
            });
            thread.start();
        } else {
            super.check();
        }
    }

    @Override
    public void setMolecule(Molecule molecule) {
        super.setMolecule(molecule);
    }

    /**
     * Subclasses may override this to supply a logger other than the field.
     */
    protected StructureCheckerLogger getLogger() {
        return logger;
    }

    /**
     * Lets the caller to track the checking and fixing cycle.
     *
     * @param logger {@code StructureCheckerLogger}
     */
    public void setLogger(StructureCheckerLogger logger) {
        this.logger = logger;
    }

}
