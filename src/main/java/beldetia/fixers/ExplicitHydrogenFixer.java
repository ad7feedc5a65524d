/*
 * Turns the explicit hydrogens of the checked molecule into implicit ones through Hydrogenize. It
 * is registered as the fixer for EXPLICIT_H errors and is marked deprecated for removal. When the
 * result is an ExplicitHydrogenResult, its own implicitize flag is passed on; any other result
 * gets a fixed flag value. Success is reported without checking what the conversion changed.
 */
package beldetia.fixers;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.ExplicitHydrogenResult;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@Fixes(StructureCheckerErrorType.EXPLICIT_H)
@FixerInfo(name = "Remove Explicit Hydrogen", description = "Removes explicit hydrogens.", actionStringToken = "removeexplicith")
@PublicApi
public class ExplicitHydrogenFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        if (checkerResult instanceof ExplicitHydrogenResult){
            Hydrogenize.convertExplicitHToImplicit(checkerResult.getMolecule(), ((ExplicitHydrogenResult) checkerResult).getImplicitizeFlag());
        }
        else {
            Hydrogenize.convertExplicitHToImplicit(checkerResult.getMolecule(), 49151);
        }
        return true;
    }
}
