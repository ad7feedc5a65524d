/*
 * Clears the reacting-center bits from the flags of each bond reported by the checker result,
 * keeping all other flag bits, and always returns true.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

@Fixes(StructureCheckerErrorType.REACTING_CENTER_BOND_MARK)
@FixerInfo(
        name = "Remove Reacting Center Bond Mark",
        description = "Removes reacting center bond marks from bonds",
        actionStringToken = "removereactingcenterbondmark"
)
@PublicApi
public class RemoveReactingCenterBondMarkFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        List<MolBond> bonds = result.getBonds();
        // ANDing with the complement of REACTING_CENTER_MASK zeroes just those bits, so a bond
        // with a reacting-center mark plus other bits keeps only the other bits. Bonds without the
        // mark are unchanged.
        for (MolBond bond : bonds) {
            // clear the reacting center bits
            bond.setFlags(bond.getFlags() & ~MolBond.REACTING_CENTER_MASK);
        }
        return true;
    }
}
