/*
 * Per-atom check that reports an atom with atomic number 137 unless one of its bonds is a
 * position-variation bond.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(name = "Multicenter Checker",
             localMenuName = "Multicenter",
             description = "Multicenter Checker",
             noErrorMessage = "No multicenter found",
             oneErrorMessage = "multicenter found",
             moreErrorMessage = "multicenters found",
             actionStringToken = "multicenter",
             helpText = "Checker detects multicenter scheme")
@PublicApi
public class MultiCenterChecker extends AtomChecker {

    public MultiCenterChecker() {
        super(StructureCheckerErrorType.MULTI_CENTER);
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        boolean isMulticenter = atom.getAtno() == 137;
        if (!isMulticenter) {
            return false;
        }
        // The &= folds the test over all bonds, so one position-variation bond clears the flag. An
        // atom with no bonds stays reported.
        for (MolBond bond : atom.getBondArray()) {
            isMulticenter &= !bond.isPositionVariation();
        }
        return isMulticenter;
    }
}
