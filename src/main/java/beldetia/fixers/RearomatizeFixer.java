/*
 * Fixer for AROMATICITY errors that first dearomatizes through a new DearomatizeFixer and then
 * aromatizes the molecule again. It uses the result's aromaticity type for an
 * AromaticityCheckerResult and the default aromatize otherwise.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.AromaticityCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.AROMATICITY)
@FixerInfo(name = "Rearomatize", description = "Rearomatizes rings.", actionStringToken = "rearomatize")
@PublicApi
public class RearomatizeFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult){
        DearomatizeFixer df = new DearomatizeFixer();
        // If dearomatization fails, aromatize is not run and the method returns false.
        if (!df.fix(checkerResult)){
            return false;
        }
        if (checkerResult instanceof AromaticityCheckerResult) {
            checkerResult.getMolecule().aromatize(((AromaticityCheckerResult) checkerResult).getAromataType());
        }
        else {
            checkerResult.getMolecule().aromatize();
        }
        return true;
    }
}
