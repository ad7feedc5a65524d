/*
 * Fixes invalid wedges by calling stereoClean on the whole molecule, whatever atoms or bonds the
 * result lists. It returns the boolean that stereoClean gives.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.INVALID_WEDGE)
@FixerInfo(
        name = "Clean Wedge",
        description = "Recalculates the layout of stereo wedge bonds.",
        actionStringToken = "wedgeclean")
@PublicApi
@Deprecated
public class WedgeCleanFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        return result.getMolecule().stereoClean();
    }
}
