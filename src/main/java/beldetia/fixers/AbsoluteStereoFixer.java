/*
 * Inverts the chiral flag of the result's molecule for invalid-chiral-flag errors. It answers to
 * two comma-separated action string tokens, and the configuration writer emits only the first,
 * clearabsstereo.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Structure fixer for {@link StructureCheckerErrorType#INVALID_CHIRAL_FLAG} errors.
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@Fixes(StructureCheckerErrorType.INVALID_CHIRAL_FLAG)
@FixerInfo(name = "Fix Chiral Flag",
		   description = "Removes the chiral flag of a non-stereo compound.",
		   actionStringToken = "clearabsstereo,removeinvalidchiralflag")
@PublicApi
public class AbsoluteStereoFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult result) {
		// Flips the current value: true becomes false and false becomes true, so fixing the same
		// molecule twice restores its original flag.
		result.getMolecule().setAbsStereo(!result.getMolecule().isAbsStereo());
		// Reported as successful in every case.
		return true;
	}
}
