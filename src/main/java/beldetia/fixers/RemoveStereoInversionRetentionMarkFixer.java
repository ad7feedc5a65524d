/*
 * Resets the reaction stereo value to 0 on each atom reported by the checker result, removing its
 * inversion or retention mark. Atoms not in the result keep theirs, and the fix always reports
 * success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.STEREO_INVERSION_RETENTION_MARK)
@FixerInfo(
        name = "Remove Stereo Inversion Retention Mark",
        description = "Removes stereo inversion retention mark",
        actionStringToken = "removestereoinversionretentionmark"
)
@PublicApi
public class RemoveStereoInversionRetentionMarkFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        for (MolAtom atom : result.getAtoms()) {
            atom.setReactionStereo(0);
        }
        return true;
    }
}
