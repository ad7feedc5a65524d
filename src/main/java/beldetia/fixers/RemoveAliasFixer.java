/*
 * Clears the alias string on each atom reported by the checker result and then re-runs that atom's
 * valence check. The fix reports success only if no processed atom is left with a valence error.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes({
        StructureCheckerErrorType.ALIAS,
        StructureCheckerErrorType.ALIAS_ATOM,
        StructureCheckerErrorType.ALIAS_GROUP,
        StructureCheckerErrorType.ALIAS_NONE
})
@FixerInfo(
        name = "Remove Alias",
        description = "Removes atom alias.",
        actionStringToken = "removealias",
        priority = 40
)
@PublicApi
public class RemoveAliasFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Starts true, so an empty atom list counts as success. The &= does not stop the loop, so
        // every alias is still cleared after one atom fails.
        boolean succed = true;
        for (MolAtom atom : result.getAtoms()) {
            atom.setAliasstr(null);
            atom.valenceCheck();
            succed &= !atom.hasValenceError();
        }
        return succed;
    }
}
