/*
 * Adds missing R-group attachments by passing each R-group id in an R-group checker result, with
 * that group's member molecules, to the library RgroupAttachmentFixer in STRICT checking mode.
 * Success is the AND of those calls, and any other result type is reported as not fixed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.util.rgmol.RgroupAttachmentChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Fixes(StructureCheckerErrorType.RGROUP_ATTACHMENT_ERROR)
@FixerInfo(
        name = "Fix R-group Attachments",
        description = "Adds missing attachments to R-group members in unambiguous cases.",
        actionStringToken = "fixrgroupattachment"
)
@PublicApi
public class RgroupAttachmentFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        if (!(result instanceof RgroupCheckerResult)) {
            return false;
        }
        // Starts true, so an empty id list succeeds. Because &= does not short-circuit, every
        // remaining id is still passed to the library fixer after one returns false.
        boolean fixed = true;
        List<Integer> rgroupIds = ((RgroupCheckerResult) result).getRgroupIds();
        for (int rgId : rgroupIds) {
            fixed &= com.beldetia.util.rgmol.RgroupAttachmentFixer.fix(result.getMolecule(), rgId,
                    collectMembers(result.getMolecule(), rgId),
                    RgroupAttachmentChecker.CheckingMode.STRICT, true);
        }
        return fixed;
    }

    /**
     * Returns member molecules of the R-group.
     *
     * @param mol Molecule.
     * @param rgId The R-group identifier.
     * @return Member molecules of the R-group.
     */
    private List<Molecule> collectMembers(Molecule mol, int rgId) {
        // Returns an empty list when the molecule is not an RgMolecule or the id has no definition
        // (a negative index); the library fixer then gets no members for that id.
        if (!(mol instanceof RgMolecule)) {
            return Collections.emptyList();
        }
        RgMolecule rgMol = (RgMolecule) mol;
        int rgIndex = rgMol.findRgroupIndex(rgId);
        if (rgIndex < 0) {
            return Collections.emptyList();
        }
        List<Molecule> result = new ArrayList<>();
        int count = rgMol.getRgroupMemberCount(rgIndex);
        for (int i = 0; i < count; i++) {
            result.add(rgMol.getRgroupMember(rgIndex, i));
        }
        return result;
    }
}
