/*
 * Reports each bond that carries a reacting center mark, as a bond test plugged into BondChecker
 * under the REACTING_CENTER_BOND_MARK error type.
 */
package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Checker detects bonds with reacting center bond marks.
 */
@CheckerInfo(
    name               = "Reacting Center Bond Mark Checker",
    localMenuName      = "Reacting Center Bond Mark",
    description        = "Detects bonds with reacting center bond marks",
    noErrorMessage     = "No reacting center bond mark found",
    oneErrorMessage    = "bond with reacting center bond mark found",
    moreErrorMessage   = "bonds with reacting center bond marks found",
    actionStringToken  = "reactingcenterbondmark",
    helpText           = "Checker detects bonds with reacting center bond marks"
)
@PublicApi
public class ReactingCenterBondMarkChecker extends BondChecker {
    public ReactingCenterBondMarkChecker() {
        super(StructureCheckerErrorType.REACTING_CENTER_BOND_MARK);
    }
    /**
     * Any nonzero bit under the mask counts, so the kind of mark does not matter. A bond with none
     * of those bits set is not reported.
     */
    @Override
    protected boolean check(Molecule mol, MolBond bond) {
        // reacting center marks are stored in the 0xf000 bits of the bond flags
        return (bond.getFlags() & MolBond.REACTING_CENTER_MASK) != 0;
    }
}
