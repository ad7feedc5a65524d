/*
 * Removes isotope labels by resetting the mass number of each reported atom to 0, whatever its
 * current value, and always reports success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

/**
 * Fixer for the {@code converttoelementalform} action.
 *
 */
@Fixes(StructureCheckerErrorType.ISOTOPE)
@FixerInfo(
		name = "Convert to Element",
		description = "Converts isotope to elemental atom.",
		actionStringToken = "converttoelementalform")
@PublicApi
public class ConvertToElementalFormFixer extends AbstractStructureFixer {
	
	@Override
	public boolean fix(StructureCheckerResult result) {
		for (MolAtom atom : result.getAtoms()) {
			// The value 0 is written even to atoms that already have it, so running the fix again
			// changes nothing.
			atom.setMassno(0);
		}
		return true;
	}
}
