/*
 * Deletes each atom reported by the checker result from its molecule, skipping atoms whose atomic
 * number is 135. For an atom numbered 137, it first ungroups every multicenter S-group whose
 * central atom is that atom. It returns true whatever was removed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.common.annotations.PublicApi;

@Fixes({
        StructureCheckerErrorType.ALIAS,
        StructureCheckerErrorType.ALIAS_ATOM,
        StructureCheckerErrorType.ALIAS_GROUP,
        StructureCheckerErrorType.ALIAS_NONE,
        StructureCheckerErrorType.ATTACHED_DATA,
        StructureCheckerErrorType.ATOM_VALUE,
        StructureCheckerErrorType.PSEUDO,
        StructureCheckerErrorType.PSEUDO_NO_GROUP,
        StructureCheckerErrorType.MULTI_CENTER,
        StructureCheckerErrorType.STAR,
        StructureCheckerErrorType.EXPLICIT_LONE_PAIR,
        StructureCheckerErrorType.ATOM_TYPE,
        StructureCheckerErrorType.SOLVENT
})
@FixerInfo(
        name = "Delete Atom",
        description = "Deletes atom.",
        actionStringToken = "removeatom",
        priority = 25
)
@PublicApi
public class RemoveAtomFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        Molecule molecule = result.getMolecule();

        // Only atoms listed in the result are removed; an empty list leaves the molecule
        // unchanged.
        for (MolAtom molAtom : result.getAtoms()) {
            if (molAtom.getAtno() == 135) { //skip if this is a DummyAtom
                continue;
            }
            if (molAtom.getAtno() == 137 /*multicenter atom*/) {
                // Walks the S-groups by index and compares central atoms by reference, so only a
                // group tied to this exact atom object is ungrouped.
                for (int i = 0; i < molecule.getSgroupCount(); i++) {
                    Sgroup sgroup = molecule.getSgroup(i);
                    if (sgroup instanceof MulticenterSgroup && ((MulticenterSgroup) sgroup).getCentralAtom() == molAtom) {
                        //Remove multicenter group when the central atom (used to hold
                        //the coordinates  for the multicenter group bracket) is removed.
                        molecule.ungroupSgroup(sgroup);
                    }
                }
            }
            // Removal comes after any matching multicenter group has been ungrouped, so the group
            // is dissolved while its central atom is still in the molecule.
            molecule.removeAtom(molAtom, 16);//16=update flags
        }

        return true;
    }
}
