/*
 * Clears the stereo care bit from the flags of each bond reported by the checker result, leaving
 * all other bits, and always returns true.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

@Fixes(StructureCheckerErrorType.STEREO_CARE_BOX)
@FixerInfo(
        name = "Remove Stereo Care Box",
        description = "Removes stereo care box from bond",
        actionStringToken = "removestereocarebox"
)
@PublicApi
public class RemoveStereoCareBoxFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        List<MolBond> bonds = result.getBonds();

        // Clearing a bit that is already clear changes nothing, so bonds without a stereo care box
        // pass through unchanged; an empty list does nothing.
        for (MolBond bond : bonds) {
            // clear the stereo care bit
            bond.setFlags(bond.getFlags() & ~MolBond.STEREO_CARE);
        }

        return true;
    }
}
