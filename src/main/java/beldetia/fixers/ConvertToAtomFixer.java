/*
 * Replaces the alias text of reported atoms with an atomic number, skipping atoms that
 * StructureCheckerUtility marks as special and any alias that PeriodicSystem cannot resolve.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

import com.beldetia.common.annotations.PublicApi;

/**
 * Fixer for the {@code aliastoatom} action.
 *
 */
@Fixes({StructureCheckerErrorType.ALIAS, StructureCheckerErrorType.ALIAS_ATOM})
@FixerInfo(
		name = "Convert to Atom",
		description = "Converts to an atom.",
		actionStringToken = "aliastoatom")
@PublicApi
public class ConvertToAtomFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		for (MolAtom atom : result.getAtoms()) {
			if (!StructureCheckerUtility.isSpecialAtom(atom)) {
				if (atom.getAliasstr() != null && !atom.getAliasstr().isEmpty()) {
					// An alias of exactly "*" is mapped straight to 133 without a lookup; any
					// other alias, such as "Cl", goes through PeriodicSystem.
					int atno = atom.getAliasstr().equals("*")
							? 133
							: PeriodicSystem.getAtomicNumber(atom.getAliasstr());
					// A result of -1 means the lookup failed, so the atom keeps its alias and
					// number, and fix still returns true.
					if (atno != -1) {
						atom.setAliasstr(null);
						atom.setAtno(atno);
					}
				}
			}
		}
		return true;
	}

}
