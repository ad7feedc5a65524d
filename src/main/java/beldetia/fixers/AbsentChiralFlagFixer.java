/*
 * Sets the chiral (absolute stereo) flag on the molecule of a result for absent-chiral-flag
 * errors. The configuration writer turns the first token of its FixerInfo, addchiralflag, into the
 * "->addchiralflag" suffix of an action string entry.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Structure fixer for {@link StructureCheckerErrorType#ABSENT_CHIRAL_FLAG} errors.
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@Fixes(StructureCheckerErrorType.ABSENT_CHIRAL_FLAG)
@FixerInfo(name = "Add Chiral Flag",
           description = "Adds chiral flag to the molecule.",
           actionStringToken = "addchiralflag")
@PublicApi
public class AbsentChiralFlagFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Writes true whatever the prior value, so repeated runs leave the flag set.
        result.getMolecule().setAbsStereo(true);
        // Success is reported in every case.
        return true;
    }
}
