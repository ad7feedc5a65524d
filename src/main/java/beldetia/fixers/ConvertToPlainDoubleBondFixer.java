/*
 * Clears invalid stereo marks around non-stereo double bonds. When the first reported bond is a
 * double bond, each reported bond either loses its CIS_TRANS crossed mark or, if it has none, has
 * wiggly marks cleared from the bonds at its two atoms. For an empty list, or a first bond that is
 * not double, nothing changes, yet true is returned.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Fixer for the {@code converttoplaindoublebond} action.
 *
 */
@Fixes(StructureCheckerErrorType.DOUBLE_BOND_STEREO)
@FixerInfo(
		name = "Convert to Plain Double Bond",
		description = "Converts non-stereo double bonds with invalid stereo mark (crossed, wiggly) to plain double bonds.",
		actionStringToken = "converttoplaindoublebond")
@PublicApi
public class ConvertToPlainDoubleBondFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		List<MolBond> bonds = result.getBonds();
        if (!bonds.isEmpty()) {
            // Only the type of the first bond is checked. Later bonds of another type still enter
            // the loop, where the helper ignores any that are not double.
            if (bonds.get(0).getType() == MolBond.DOUBLE) { //Straight bond (type= 2).
                for (MolBond molBond : bonds) {
                    // The STEREO2 bits are compared as a whole against CIS_TRANS, so any other
                    // value in those bits sends the bond to the wiggly branch.
                    if (((molBond.getFlags() & MolBond.STEREO2_MASK) == MolBond.CIS_TRANS)) { // Crossed bonds.
                        molBond.setFlags(0, MolBond.STEREO2_MASK);
                    } else { // Wiggly bonds next to the double bond.
                        convertWigglyDoubleBondToPlainDoubleBond(molBond);
                    }
                }
            }
        }
		return true;
	}
	

    /**
     * Converts Wiggly Double Bond to plain one.
     *
     * @param b MolBond
     */
    private static void convertWigglyDoubleBondToPlainDoubleBond(MolBond b) {
        // Both ends are scanned the same way. A neighbouring bond is reset only when the end atom
        // is its first atom and its STEREO1 bits equal WIGGLY, so marks on bonds whose first atom
        // is the neighbour stay in place.
        if (b.getType() == MolBond.DOUBLE) {
            MolAtom a1 = b.getAtom1();
            int bondCount = a1.getBondCount();
            for (int j = 0; j < bondCount; j++) {
                MolBond lb = a1.getBond(j);
                if (lb.getAtom1() == a1 && (lb.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY) {
                    lb.setFlags(0, MolBond.STEREO1_MASK);
                }
            }

            MolAtom a2 = b.getAtom2();
            bondCount = a2.getBondCount();
            for (int j = 0; j < bondCount; j++) {
                MolBond lb = a2.getBond(j);
                if (lb.getAtom1() == a2 && (lb.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY) {
                    lb.setFlags(0, MolBond.STEREO1_MASK);
                }
            }
        }
    }
}
