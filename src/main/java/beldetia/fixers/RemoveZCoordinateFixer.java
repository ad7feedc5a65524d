/*
 * Sets the z-coordinate of each reported atom to 0.0, flattening it onto the z = 0 plane while
 * leaving x and y as they are. Atoms outside the result keep their z, and the fix always returns
 * true.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.THREE_DIM)
@FixerInfo(
        name = "Remove Z-Coordinate",
        description = "Sets the z-coordinate to zero.",
        actionStringToken = "removezcoordinate",
        priority = 25
)
@PublicApi
public class RemoveZCoordinateFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        for (MolAtom atom : result.getAtoms()) {
            atom.setZ(0.0);
        }
        return true;
    }
}
