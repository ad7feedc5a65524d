package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicApi;

/**
 * This fixer fixes the following problems:
 * <ul>
 * <li>{@link StructureCheckerErrorType#ABBREVIATED_GROUP}</li>
 * <li>{@link StructureCheckerErrorType#ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED}</li>
 * <li>{@link StructureCheckerErrorType#ABBREVIATED_GROUP_WITH_ONLY_EXPANDED}</li>
 * </ul>
 * <br/>
 * This fixer ungroups the groups reported in the result, or all groups of the
 * molecule if the result does not list groups.
 */
@Fixes({
    StructureCheckerErrorType.ABBREVIATED_GROUP,
    StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED,
    StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED
})
@FixerInfo(
        name = "Ungroup",
        description = "Ungroups abbreviated groups.",
                actionStringToken = "ungroup",
        priority = 25)
@PublicApi
public class UngroupFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        // An Sgroup result ungroups only its listed groups; any other result ungroups every group
        // of the molecule.
        if (result instanceof SgroupCheckerResult) {
            boolean succed = true;
            for (Sgroup group : ((SgroupCheckerResult) result)
                    .getSgroups()) {
                // Every group is tried even after one fails; the result is true only if all
                // succeeded.
                succed &= result.getMolecule().ungroupSgroup(group);
            }
            return succed;
        }
        return result.getMolecule().ungroupSgroups();
    }
}
