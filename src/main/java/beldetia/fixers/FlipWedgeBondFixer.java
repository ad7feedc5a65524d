/*
 * Fixer for NON_STEREO_WEDGE_BOND errors that calls swap on each bond listed in the checker result
 * and always reports success. Atoms and unlisted bonds are left alone.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.NON_STEREO_WEDGE_BOND)
@FixerInfo(name = "Flip Wedge Bond", description = "Flips wedge bonds", actionStringToken = "flipwedge,flipwedgebond")
@PublicApi
public class FlipWedgeBondFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        for(MolBond bond : checkerResult.getBonds()){
            bond.swap();
        }
        return true;
    }
}
