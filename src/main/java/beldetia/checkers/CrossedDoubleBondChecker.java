package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * {@link StructureChecker} responsible for detection of unspecified stereo double bonds represented by crossed double
 * bond symbol.
 */

@CheckerInfo(
        name = "Crossed Double-Bond Checker",
        localMenuName = "Crossed Double Bond",
        description = "Detects unspecified stereo double bonds represented by crossed double bond symbol",
        noErrorMessage = "No crossed double-bond found",
        oneErrorMessage = "crossed double bond found",
        moreErrorMessage = "crossed double bonds found",
        actionStringToken = "crosseddoublebond",
        helpText = "Checker detects crossed double bonds "
                + "(molecules with unknown or unspecified substituent configuration)")

@PublicApi
public class CrossedDoubleBondChecker extends BondChecker {

    /**
     * Creates new {@link StructureChecker} object.
     */
    public CrossedDoubleBondChecker() {
        super(StructureCheckerErrorType.CROSSED_DOUBLE_BOND);
    }

    @Override
    protected boolean check(Molecule mol, MolBond bond) {
        // stereo bits of the bond flags; 192 marks the crossed double bond
        int flags3 = bond.getFlags() & MolBond.STEREO2_MASK;
        // Only the exact crossed value qualifies; other stereo patterns inside the same three bits
        // do not.
        return (flags3 == MolBond.CIS_TRANS);
    }

}
