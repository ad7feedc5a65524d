/*
 * Expands abbreviated groups, with behaviour chosen by result type. For an SgroupCheckerResult,
 * only its listed Expandable groups are expanded and true is returned. Any other result expands
 * all groups of the molecule and returns the outcome of that call.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.PublicApi;

/**
 * Fixer for the {@code expandgroup} action.
 *
 */
@Fixes({StructureCheckerErrorType.ABBREVIATED_GROUP, StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED})
@FixerInfo(
		name = "Expand Group",
		description = "Expands abbreviated groups.",
		actionStringToken = "expandgroup")
@PublicApi
public class ExpandGroupFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		if (result instanceof SgroupCheckerResult) {
			result.getMolecule().setGUIContracted(true);
			for (Sgroup group : ((SgroupCheckerResult)result).getSgroups()) {
				// Listed groups that are not Expandable are skipped without changing the true
				// result.
				if (group instanceof Expandable) {
					((Expandable)group).expand(0);
				}
			}
			return true;
		}
		return result.getMolecule().expandSgroups();
	}

}
