/*
 * Reports reactions in which a reactant or product fails MissingAtomMapChecker, by wrapping that
 * checker in ReactionChecker under the INVALID_REACTION_MAP error type.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(
        name = "Reaction Map Error Checker",
        localMenuName = "Reaction Map Error",
        description = "Detects reactions having insufficient or invalid atom mapping",
        noErrorMessage = "No invalid reaction map found",
        oneErrorMessage = "invalid reaction map found",
        moreErrorMessage = "invalid reaction maps found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "reactionmap,reactionmaperror",
        helpText = "Checker detects incomplete reaction map"
)
@PublicApi
public class ReactionMapErrorChecker extends ReactionChecker {

    public ReactionMapErrorChecker() {
        super(StructureCheckerErrorType.INVALID_REACTION_MAP, new MissingAtomMapChecker());

    }

    @Override
    protected boolean isCorrect(StructureCheckerResult result) {
        // ReactionChecker calls this only with non-null results, so it always returns false there,
        // and every component result counts as an error.
        return result == null;
    }

}
