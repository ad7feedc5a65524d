/*
 * Fixer for MOLECULE_CHARGE errors that sets the charge of each flagged atom to 0 and keeps that
 * charge only if the atom then passes its valence check.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.MOLECULE_CHARGE)
@FixerInfo(name = "Neutralize", description = "Neutralizes the structure by removing the corresponding explicit hydrogens or modifying charges.", actionStringToken = "neutralize")
@PublicApi
public class NeutralizeChargeFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        boolean fixed = true;
        for (MolAtom atom : checkerResult.getAtoms()) {
            int oldCharge = atom.getCharge();
            atom.setCharge(0);
            atom.valenceCheck();
            if (atom.hasValenceError()) {
                // An atom with a valence error at zero charge gets its old charge back. The
                // overall result turns false, but the remaining atoms are still tried.
                atom.setCharge(oldCharge);
                fixed = false;
            }

        }
        return fixed;
    }
}
