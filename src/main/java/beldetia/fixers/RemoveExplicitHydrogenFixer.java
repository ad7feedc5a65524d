/*
 * Converts the explicit hydrogens of the result's molecule to implicit ones through Hydrogenize.
 * An explicit-hydrogen result supplies its own implicitization flag, and any other result falls
 * back to a fixed flag value. The whole molecule is passed rather than a list of reported atoms,
 * and the fix always returns true.
 */
package beldetia.fixers;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.ExplicitHydrogenResult;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.EXPLICIT_H)
@FixerInfo(
        name = "Remove Explicit Hydrogen",
        description = "Removes explicit hydrogens.",
        actionStringToken = "removeexplicith"
)
@PublicApi
public class RemoveExplicitHydrogenFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        if (result instanceof ExplicitHydrogenResult) {
            Hydrogenize.convertExplicitHToImplicit(result.getMolecule(),
                    ((ExplicitHydrogenResult) result).getImplicitizeFlag());
        } else {
            // default implicitization flags
            Hydrogenize.convertExplicitHToImplicit(result.getMolecule(), 49151);
        }

        return true;
    }
}
