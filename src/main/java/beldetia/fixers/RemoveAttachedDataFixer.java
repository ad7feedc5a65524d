package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.DataSgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.stream.Collectors;

@Fixes(StructureCheckerErrorType.ATTACHED_DATA)
@FixerInfo(
        name = "Remove Attached Data",
        description = "Removes attached data.",
        actionStringToken = "removeattacheddata",
        priority = 40
)
@PublicApi
public class RemoveAttachedDataFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Group indices come only from a data-group result; any other result type changes nothing
        // and returns false.
        if (result instanceof DataSgroupCheckerResult) {
            // Every index is looked up before anything is ungrouped, since the groups are
            // collected into a list first. Entries that are not data groups are skipped.
            Molecule molecule = result.getMolecule();
            ((DataSgroupCheckerResult) result).getGroupIndices().stream()
                    .map(molecule::getSgroup)
                    .filter(sGroup -> sGroup instanceof DataSgroup)
                    .map(sGroup -> (DataSgroup) sGroup)
                    .collect(Collectors.toList())
                    .forEach(molecule::ungroupSgroup);
            return true;
        }

        return false;
    }
}
