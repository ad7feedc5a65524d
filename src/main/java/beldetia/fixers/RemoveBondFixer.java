/*
 * Deletes from the result's molecule each bond the checker reported. It always returns true, and
 * an empty bond list leaves the molecule unchanged.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.INVALID_COORD_SYSTEM)
@FixerInfo(
        name = "Delete Bond",
        description = "Deletes bond.",
        actionStringToken = "removebond",
        priority = 25
)
@PublicApi
public class RemoveBondFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        Molecule molecule = result.getMolecule();

        // Only bonds named in the result are touched; the atoms they join are not passed to any
        // removal call here.
        for (MolBond molBond : result.getBonds()) {
            molecule.removeBond(molBond);
        }

        return true;
    }
}
