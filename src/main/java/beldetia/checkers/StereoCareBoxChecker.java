/*
 * Reports every bond whose flags carry the MolBond.STEREO_CARE bit, as a result that lists only
 * bonds and whose count is the number of such bonds.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

/**
 * Detects stereo search markers in the molecule.
 */
@CheckerInfo(name = "Stereo Care Box Checker", 
        localMenuName = "Stereo Care Box", 
        description = "Detects stereo search markers in the molecule", 
        noErrorMessage = "No stereo care box found", 
        oneErrorMessage = "stereo care box found", 
        moreErrorMessage = "stereo care boxes found", 
        actionStringToken = "stereocarebox",
        helpText = "Checker detects stereo care boxes placed on query bonds"
)
@PublicApi
public class StereoCareBoxChecker extends AbstractStructureChecker {

    public StereoCareBoxChecker() {
        super(StructureCheckerErrorType.STEREO_CARE_BOX);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        ArrayList<MolBond> foundBonds = new ArrayList<>();
        for (MolBond bond : molecule.getBondArray()) {
            // stereo care flag bit
            if ((bond.getFlags() & MolBond.STEREO_CARE) != 0) {
                foundBonds.add(bond);
            }
        }
        if (foundBonds.isEmpty()) {
            return null;
        } else {
            // Atoms are passed as null rather than as an empty list. The description comes from
            // getDescription() rather than getErrorDescription, so it is not given the count.
            return new DefaultStructureCheckerResult(this, null, foundBonds,
                    StructureCheckerErrorType.STEREO_CARE_BOX, molecule, getDescription(), getName(),
                    getLocalMenuName(), getHelpText(), getIcon(), foundBonds.size());
        }
    }
}
