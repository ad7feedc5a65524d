package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.PublicApi;

/**
 * It contracts the expandable sgroups of the result, or all sgroups of the molecule
 * if the result holds no sgroups. It can be used to fix
 * {@link StructureCheckerErrorType#ABBREVIATED_GROUP} and
 * {@link StructureCheckerErrorType#ABBREVIATED_GROUP_WITH_ONLY_EXPANDED} errors.
 *
 * @see #fix(beldetia.checkers.result.StructureCheckerResult)
 */
@Fixes({StructureCheckerErrorType.ABBREVIATED_GROUP, StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED})
@FixerInfo(name = "Contract Group",
           description = "Contracts abbreviated groups.",
           actionStringToken = "contractgroup",
           priority = 75)
@PublicApi
public class ContractGroupFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        // For sgroup results only expandable sgroups listed in the result are contracted, and
        // success is always reported.
        if (result instanceof SgroupCheckerResult) {
            result.getMolecule().setGUIContracted(true);
                for(Sgroup sgroup : ((SgroupCheckerResult) result).getSgroups()) {
                    if(sgroup instanceof Expandable) {
                        ((Expandable) sgroup).contract(0);
                    }
                }
                return true;
        } else {
            // Otherwise every sgroup of the molecule is contracted and that call's result is
            // returned.
            return result.getMolecule().contractSgroups();
        }
    }
}
