/*
 * Removes the brackets of the S-groups listed in an S-group checker result by ungrouping each of
 * them from the result's molecule. Any other result type is reported as not fixed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.BRACKETS)
@FixerInfo(
        name = "Remove Brackets",
        description = "Removes brackets.",
        actionStringToken = "removebrackets",
        priority = 25
)
@PublicApi
public class RemoveBracketsFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        if (result instanceof SgroupCheckerResult) {
            // Starts true, so an empty group list succeeds. The &= still ungroups every remaining
            // group after one ungroup call returns false, and the overall result is false if any
            // of them did.
            boolean succed = true;
            for (Sgroup group : ((SgroupCheckerResult) result).getSgroups()) {
                succed &= result.getMolecule().ungroupSgroup(group);

            }
            return succed;
        }
        return false;
    }
}
