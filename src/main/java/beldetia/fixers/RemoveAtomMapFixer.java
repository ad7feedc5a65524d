/*
 * Resets the atom map number to 0 on each atom reported by the checker result and always reports
 * success. Atoms not in the result keep their maps, and an empty list changes nothing.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.ATOM_MAP)
@FixerInfo(
        name = "Remove Atom Map",
        description = "Removes atom map.",
        actionStringToken = "removeatommap",
        priority = 25
)
@PublicApi
public class RemoveAtomMapFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        for (MolAtom atom : result.getAtoms()) {
            atom.setAtomMap(0);
        }

        return true;
    }
}
