/*
 * Sets the radical of each reported atom to NO_RADICAL, in list order, and keeps that change only
 * if the atom then passes its valence check.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.RADICAL)
@FixerInfo(
        name = "Remove Radical",
        description = "Removes radical atom.",
        actionStringToken = "removeradical"
)
@PublicApi
public class RemoveRadicalFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        for (MolAtom atom : result.getAtoms()) {
            AtomProperty.Radical oldRadical = atom.getRadicalValue();
            atom.setRadicalValue(AtomProperty.Radical.NO_RADICAL);
            atom.valenceCheck();
            // On a valence error, the atom gets its previous radical back and the fix stops with
            // false. Atoms processed before it keep their cleared radicals, and later atoms are
            // not visited.
            if (atom.hasValenceError()) {
                atom.setRadicalValue(oldRadical);
                return false;
            }
        }
        return true;
    }
}
