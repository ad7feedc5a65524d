/*
 * Reports wedge or hatch bonds that stereo cleaning would change. A clone is stereo-cleaned. Each
 * input bond that carries stereo bits is then compared flag for flag with the bond at the same
 * position in the clone, and every bond whose flags differ is reported.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Checker of invalid wedge, hatch bonds.
 */
@CheckerInfo(name = "Wedge Error Checker", localMenuName = "Wedge Error",
   description = "Detects wedges of non chiral atoms and other wedge errors",
   noErrorMessage = "No Invalid wedge found",
   oneErrorMessage = "invalid wedge found",
   moreErrorMessage = "invalid wedges found",
   severity = CheckerSeverity.ERROR,
   actionStringToken = "wedge,wedgeerror",
   helpText = "Checker detects improper wedge bonds")
@PublicApi
@Deprecated
public class WedgeErrorChecker extends AbstractStructureChecker {

   /** 
    * Constructor
    */
    public WedgeErrorChecker() {
        super(StructureCheckerErrorType.INVALID_WEDGE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<MolBond> bonds = new ArrayList<>();
        // Cleaning runs on a clone so the input keeps its drawn wedges for the comparison.
        Molecule clone = molecule.clone();

        clone.stereoClean();

        for (int i = 0; i < molecule.getBondCount(); i++) {
            // Bonds without stereo bits are never reported, even if cleaning gives their copy in
            // the clone a wedge.
            final int bondFlags = molecule.getBond(i).getFlags();
            // stereo (wedge/hatch) bits of the bond flags
            if ((bondFlags & MolBond.STEREO1_MASK) != 0) {
                // Any difference in the flags counts, not only a change of stereo bits; matching
                // by index relies on the clone keeping the same bond order.
                if (bondFlags != clone.getBond(i).getFlags()) {
                    bonds.add(molecule.getBond(i));
                }
            }
        }
        if (bonds.isEmpty()) {
            return null;
        }
        return new DefaultStructureCheckerResult(this, new ArrayList(), bonds, errorType, molecule,
                getErrorDescription(bonds.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), bonds.size());
    }
}
