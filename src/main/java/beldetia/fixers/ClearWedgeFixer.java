package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

/**
 * It converts the bonds to plain single bonds and clears their stereo flags. It
 * can be used to fix {@link StructureCheckerErrorType#INCORRECT_TETRAHEDRAL_STEREO} and 
 * {@link StructureCheckerErrorType#NON_STEREO_WEDGE_BOND} errors.
 * 
 * @see MolBond#setType(int)
 * @see MolBond#setFlags(int, int)
 */
@Fixes({StructureCheckerErrorType.INCORRECT_TETRAHEDRAL_STEREO, StructureCheckerErrorType.NON_STEREO_WEDGE_BOND})
@FixerInfo(name = "Clear Wedge",
           description = "Converts wedge bonds to plain single bonds",
		   actionStringToken = "clearwedge")
@PublicApi
public class ClearWedgeFixer extends AbstractStructureFixer {
	
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Every bond in the result becomes a plain single bond, whatever its previous type.
        for(MolBond bond: result.getBonds()) {
            bond.setType(MolBond.SINGLE);
            // Clears the wedge stereo bits.
            bond.setFlags(0, MolBond.STEREO1_MASK);
        }

        // Always reports success, also when the result holds no bonds.
        return true;
    }
}
