/*
 * Turns every reported bond, whatever its current type, into a SINGLE bond and zeroes its flags
 * under STEREO1_MASK. True is returned even for an empty list.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

/**
 * Fixer for the {@code converttosinglebond} action.
 *
 */
@Fixes({StructureCheckerErrorType.WIGGLY_BOND_TETRAHEDRAL, StructureCheckerErrorType.QUERY_BOND})
@FixerInfo(
		name = "Convert to Single Bond",
		description = "Converts to a single bond",
		actionStringToken = "converttosingle,converttosinglebond")
@PublicApi
public class ConvertToSingleBondFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		for (MolBond bond : result.getBonds()) {
			bond.setType(MolBond.SINGLE);
			bond.setFlags(0, MolBond.STEREO1_MASK);
		}
		return true;
	}

}
