package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Detects double bonds of unspecified stereo drawn with a wiggly bond: the wiggly
 * single bonds starting at an atom of a double bond.
 */
@CheckerInfo(
        name = "Wiggly Double Bond Checker",
        localMenuName = "Wiggly Double Bond",
        description = "Detects unspecified stereo double bonds represented by wiggly bonds",
        noErrorMessage = "No wiggly double bond found",
        oneErrorMessage = "wiggly double bond found",
        moreErrorMessage = "wiggly double bonds found",
        actionStringToken = "wigglydoublebond",
        helpText = "Checker detects non-stereo double bonds with wiggly representation "
                + "(wiggly bond connected to a double bond)"
)
@PublicApi
public class WigglyDoubleBondChecker extends BondChecker {

    /**
     * Creates and initializes a WigglyDoubleBondChecker instance
     */
    public WigglyDoubleBondChecker() {
        super(StructureCheckerErrorType.WIGGLY);
    }

    @Override
    protected boolean check(Molecule molecule, MolBond bond) {
        if (bond.getType() != MolBond.SINGLE || (bond.getFlags() & MolBond.STEREO1_MASK) != MolBond.WIGGLY) {
            return false;
        }
        MolAtom atom = bond.getAtom1();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getType() == MolBond.DOUBLE) {
                return true;
            }
        }
        return false;
    }

}
