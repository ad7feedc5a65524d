/*
 * Deletes the member atoms of every R-group definition whose index is not referenced in an R-group
 * molecule. It walks the sorted referenced indexes with a cursor, and copyRgroupDefinition
 * collects the atoms of every index between or after them. The collected atoms are then removed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.common.util.ArrayTools;
import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Fixes(StructureCheckerErrorType.UNUSED_RGROUP)
@FixerInfo(
        name = "Remove unused R-groups",
        description = "Removes unused R-group definitions.",
        actionStringToken = "fixunusedrgroups"
)
@PublicApi
public class RemoveUnreferencedRgroupDefinitionsFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        Molecule mol = result.getMolecule();
        // A plain molecule has no R-group definitions, so there is nothing to remove and it counts
        // as fixed.
        if (!(mol instanceof RgMolecule)) {
            return true;
        }
        RgMolecule rgmol = (RgMolecule) mol;
        int[] rgIndexes = ArrayTools.toIntArray(ExpansionUtil.getReferencedRgroupIndexes(rgmol));
        Arrays.sort(rgIndexes);
        List<MolAtom> list = new ArrayList<MolAtom>();
        int skipped = -1;
        for (int rgIndex : rgIndexes) {
            // The pre-increment moves the cursor before the test, so indexes below rgIndex are
            // collected and the loop ends on rgIndex without collecting it. Example with
            // referenced {1, 3} and five definitions: 0 is collected, 1 kept, 2 collected, 3 kept,
            // and the tail loop collects 4.
            while (++skipped < rgIndex) {
                copyRgroupDefinition(list, rgmol, skipped);
            }
        }
        final int rgcount = rgmol.getRgroupCount();
        while (++skipped < rgcount) {
            copyRgroupDefinition(list, rgmol, skipped);
        }
        // All atoms are gathered before any removal, so the atom counts read during collection are
        // not changed mid-scan. Removal then runs from the last collected atom back to the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            rgmol.removeAtom(list.get(i));
        }
        return true;
    }

    /**
     * Copies all atoms of R-group members into list to be removed later.
     *
     * @param list List to copy atoms to.
     * @param rgmol R-group.
     * @param rgindex The R-group index.
     */
    private static void copyRgroupDefinition(List<MolAtom> list, RgMolecule rgmol, int rgindex) {
        int memberCount = rgmol.getRgroupMemberCount(rgindex);
        for (int j = 0; j < memberCount; j++) {
            Molecule member = rgmol.getRgroupMember(rgindex, j);
            final int atomCount = member.getAtomCount();
            for (int k = 0; k < atomCount; k++) {
                list.add(member.getAtom(k));
            }
        }
    }

}
