/*
 * Flags atoms listed by either of two StereoCheckUtil queries for chiral centres without a defined
 * configuration. check1 computes both lists once per molecule and stores them in fields before
 * handing over to the AtomChecker flow. check then only tests membership, so it relies on check1
 * having run for the same molecule.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

@CheckerInfo(
        name = "Racemate Checker",
        localMenuName = "Racemate",
        description = "Detects asymmetric tetrahedral atoms with no specific stereo configuration",
        noErrorMessage = "No racemate found",
        oneErrorMessage = "racemate found",
        moreErrorMessage = "racemic stereo centers found",
        actionStringToken = "racemate",
        helpText = "Checker detects chiral centers without set configuration"
        )
@PublicApi
public class RacemateChecker extends AtomChecker {
    public RacemateChecker() {
        super(StructureCheckerErrorType.RACEMATE);
    }

    private List<MolAtom> undefinedrsCenters;
    private List<MolAtom> undefinedRSCenters;

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Both lists are refreshed on every call, so entries from a previous molecule are not
        // kept.
        undefinedRSCenters = StereoCheckUtil.getUndefinedRSChiralCenters(molecule);
        undefinedrsCenters = StereoCheckUtil.getUndefinedrsChiralCenters(molecule);
        return super.check1(molecule);
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom component) {
        // A null list is treated as empty, and an atom found in either list is flagged.
        if (undefinedRSCenters != null && undefinedRSCenters.contains(component)) {
            return true;
        }
        if (undefinedrsCenters != null && undefinedrsCenters.contains(component)) {
            return true;
        }
        return false;
    }

}
