/*
 * Clears the topology bits from the flags of each bond reported by the checker result, keeping
 * every other flag bit, and always reports success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

@Fixes(StructureCheckerErrorType.BOND_TOPOLOGY)
@FixerInfo(
        name = "Remove Bond Topology",
        description = "Removes bond topology from bonds",
        actionStringToken = "removebondtopology")
@PublicApi
public class RemoveBondTopologyFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        List<MolBond> bonds = result.getBonds();
        // ANDing with the inverted mask zeroes only the bits inside TOPOLOGY_MASK, so a bond with
        // topology bits plus other flags ends up with just the other flags.
        for (MolBond bond : bonds) {
            // clear the bond topology bits
            bond.setFlags(bond.getFlags() & ~MolBond.TOPOLOGY_MASK);
        }
        return true;
    }
}
