/*
 * Turns every reported atom whose atomic number is 133 or 136, or which is a query atom, into a
 * plain carbon (atomic number 6) with no alias. Other reported atoms are left as they are.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

/**
 * Fixer for the {@code aliastocarbon} action.
 *
 */
@Fixes({StructureCheckerErrorType.STAR, StructureCheckerErrorType.PSEUDO,
		StructureCheckerErrorType.PSEUDO_NO_GROUP, StructureCheckerErrorType.QUERY_ATOM})
@FixerInfo(
		name = "Convert to Carbon",
		description = "Converts atom to carbon atom.",
		actionStringToken = "aliastocarbon,converttocarbon",
		priority = 40)
@PublicApi
public class ConvertToCarbonFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		for (MolAtom atom : result.getAtoms()) {
			if (atom.getAtno() == 133
					|| atom.getAtno() == 136
					|| atom.isQuery()) {
				// Both the alias and the number are reset, so the atom keeps no alias text after
				// becoming carbon.
				atom.setAliasstr(null);
				atom.setAtno(6);
			}
		}
		return true;
	}

}
