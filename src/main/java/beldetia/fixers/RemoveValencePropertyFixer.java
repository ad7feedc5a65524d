/*
 * Writes -1 as the valence property of each atom reported by the checker result and always reports
 * success. It runs no valence check, and atoms not in the result keep their value.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.VALENCE_PROPERTY)
@FixerInfo(
        name = "Remove Valence Property",
        description = "Removes valence property.",
        actionStringToken = "removevalenceproperty",
        priority = 25
)
@PublicApi
public class RemoveValencePropertyFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        for (MolAtom atom : result.getAtoms()) {
            atom.setValenceProp(-1);
        }
        return true;
    }
}
