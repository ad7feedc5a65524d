/*
 * Sets the molecule's absolute-stereo flag to the opposite of the value read just before, so a set
 * flag is cleared and a cleared flag is set. It does not inspect the compound's stereo centres and
 * always returns true.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.INVALID_CHIRAL_FLAG)
@FixerInfo(
        name = "Remove Invalid Chiral Flag",
        description = "Removes the chiral flag of a non-stereo compound.",
        actionStringToken = "clearabsstereo,removeinvalidchiralflag"
)
@PublicApi
public class RemoveInvalidChiralFlagFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        result.getMolecule().setAbsStereo(!result.getMolecule().isAbsStereo());
        return true;
    }
}
