package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Receives the events of a checker runner: the results of the first and the last check of a
 * molecule, and each fix attempt in between.
 */
@PublicApi
public interface StructureCheckerLogger {

    /**
     * Called with the results of the first check of a molecule.
     *
     * @param molecule the checked molecule
     * @param results the results, empty if no error was found
     */
    void onFirstCheck(Molecule molecule, List<StructureCheckerResult> results);

    /**
     * Called after a fixer ran on a result.
     *
     * @param original the molecule before the fix
     * @param fixed the molecule after the fix
     * @param result the result the fixer worked on
     * @param fixer the fixer
     * @param success whether the fixer reported success
     */
    void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer, boolean success);

    /**
     * Called with the results of the last check of a molecule, after the fixes if any.
     *
     * @param molecule the checked molecule
     * @param results the remaining results, empty if no error is left
     */
    void onLastCheck(Molecule molecule, List<StructureCheckerResult> results);

    /**
     * Finishes the log.
     */
    void close();
}
