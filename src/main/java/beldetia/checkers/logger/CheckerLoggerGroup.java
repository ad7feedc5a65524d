package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes every event on to each logger added, in the order of adding.
 */
@PublicApi
public class CheckerLoggerGroup implements StructureCheckerLogger {

    private final List<StructureCheckerLogger> loggers = new ArrayList<>();

    /**
     * @param logger the logger to notify
     */
    public void add(StructureCheckerLogger logger) {
        loggers.add(logger);
    }

    @Override
    public void onFirstCheck(Molecule molecule, List<StructureCheckerResult> results) {
        for (StructureCheckerLogger logger : loggers) {
            logger.onFirstCheck(molecule, results);
        }
    }

    @Override
    public void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer,
                      boolean success) {
        for (StructureCheckerLogger logger : loggers) {
            logger.onFix(original, fixed, result, fixer, success);
        }
    }

    @Override
    public void onLastCheck(Molecule molecule, List<StructureCheckerResult> results) {
        for (StructureCheckerLogger logger : loggers) {
            logger.onLastCheck(molecule, results);
        }
    }

    @Override
    public void close() {
        for (StructureCheckerLogger logger : loggers) {
            logger.close();
        }
    }
}
