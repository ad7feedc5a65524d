/*
 * Sets the chiral flag on the result's molecule for absent-chiral-flag errors, with the same token
 * and effect as AbsentChiralFlagFixer but a declared priority of 50.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

/**
 * Structure fixer for {@link StructureCheckerErrorType#ABSENT_CHIRAL_FLAG} errors.
 */
@Fixes(StructureCheckerErrorType.ABSENT_CHIRAL_FLAG)
@FixerInfo(name = "Add Chiral Flag",
           description = "Adds chiral flag to the molecule.",
           actionStringToken = "addchiralflag",
           priority = 50)
@PublicApi
public class AddChiralFlagFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Writes true regardless of the prior value.
        result.getMolecule().setAbsStereo(true);
        return true;
    }
}
