package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Detects wiggly single bonds starting at tetrahedral stereo centers.
 */
@CheckerInfo(
        name = "Wiggly Bond Checker",
        localMenuName = "Wiggly Bond",
        description = "Detects wiggly bonds on chiral centers",
        noErrorMessage = "No wiggly bond found",
        oneErrorMessage = "wiggly bond found",
        moreErrorMessage = "wiggly bonds found",
        actionStringToken = "wigglybond",
        helpText = "Checker detects wiggly bonds on tetrahedral stereo centers"
)
@PublicApi
public class WigglyBondChecker extends BondChecker {

    private List<MolAtom> centers;

    /**
     * Creates and initializes a WigglyBondChecker instance
     */
    public WigglyBondChecker() {
        super(StructureCheckerErrorType.WIGGLY_BOND_TETRAHEDRAL);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        centers = StereoCheckUtil.getRSChiralCenters(molecule);
        return super.check1(molecule);
    }

    @Override
    protected boolean check(Molecule molecule, MolBond bond) {
        return bond.getType() == MolBond.SINGLE
                && (bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY
                && centers != null && centers.contains(bond.getAtom1());
    }

}
