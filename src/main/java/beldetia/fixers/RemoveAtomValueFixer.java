/*
 * Clears the extra label on each atom reported by the checker result by setting it to null,
 * leaving other atoms and data alone. It always reports success, even for an empty list.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.ATOM_VALUE)
@FixerInfo(
        name = "Remove Atom Value",
        description = "Removes atom value.",
        actionStringToken = "removeatomvalue",
        priority = 40
)
@PublicApi
public class RemoveAtomValueFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        for (MolAtom atom : result.getAtoms()) {
            atom.setExtraLabel(null);
        }
        return true;
    }
}
