/*
 * Flags every bond that has any topology flag bit set, relying on BondChecker to loop over the
 * bonds and build the result.
 */
package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Detects bonds with topology
 */
@CheckerInfo(name = "Bond Topology Checker",
        localMenuName = "Bond Topology Checker",
        description = "Detects bonds with topology",
        noErrorMessage = "No bond with topology was found",
        oneErrorMessage = "bond with topology was found",
        moreErrorMessage = "bonds with topology were found",
        actionStringToken = "bondtopology",
        helpText = "Checker detects bonds with topology"
)
@PublicApi
public class BondTopologyChecker extends BondChecker {

    /**
     * Creates and initializes a BondTopologyChecker instance
     */
    public BondTopologyChecker() {
        super(StructureCheckerErrorType.BOND_TOPOLOGY);
    }

    /**
     * A bond is reported when its flags ANDed with MolBond.TOPOLOGY_MASK are nonzero, so one
     * topology bit is enough.
     */
    @Override
    protected boolean check(Molecule in, MolBond bond) {
        // topology bits of the bond flags
        return (bond.getFlags() & MolBond.TOPOLOGY_MASK) != 0;
    }

}
