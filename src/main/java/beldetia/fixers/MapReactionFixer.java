/*
 * Fixer for INVALID_REACTION_MAP errors that runs an AutoMapper in COMPLETE mapping style on the
 * reaction taken from the checked molecule, and returns the mapper's own result.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper;

@Fixes(StructureCheckerErrorType.INVALID_REACTION_MAP)
@FixerInfo(name = "Map Reaction", description = "Maps the corresponding atoms of the reaction scheme.", actionStringToken = "mapreaction")
@PublicApi
@HasSpecialLicenseRule
public class MapReactionFixer extends AbstractStructureFixer {

    /**
     * There is one mapper per fixer instance; it is configured once in the constructor and reused
     * on each fix call.
     */
    private final AutoMapper mapper = new AutoMapper();

    public MapReactionFixer() {
        mapper.setMappingStyle(Mapper.MappingStyle.COMPLETE);
    }

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        RxnMolecule reaction = RxnMolecule.getReaction(checkerResult.getMolecule());
        if (reaction != null) {
            return mapper.map(reaction);
        }
        // A molecule that yields no reaction is reported as not fixed.
        return false;
    }

}
