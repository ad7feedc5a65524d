/*
 * Clears the absolute-stereo flag on the result's molecule by setting it to false and always
 * reports success. Atom and bond stereo markings are not touched here.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.CHIRAL_FLAG)
@FixerInfo(
        name = "Remove Chiral Flag",
        description = "Removes the chiral flag.",
        actionStringToken = "removechiralflag"
)
@PublicApi
public class RemoveChiralFlagFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        result.getMolecule().setAbsStereo(false);
        return true;
    }
}
