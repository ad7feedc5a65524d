/*
 * Plugs a radical test into AtomChecker under the RADICAL error type: an atom is reported when its
 * radical count is above zero.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Checker detects radical information on molecules.
 */
@CheckerInfo(
    name               = "Radical Checker",
    localMenuName      = "Radical",
    description        = "Detects radical atoms",
    noErrorMessage     = "No radical atom found",
    oneErrorMessage    = "radical atom found",
    moreErrorMessage   = "radical atoms found",
    actionStringToken  = "radical",
    helpText           = "Checker detects radical information on molecules"
)
@PublicApi
public class RadicalChecker extends AtomChecker {
    public RadicalChecker() {
        super(StructureCheckerErrorType.RADICAL);
    }
    @Override
    protected boolean check(Molecule mol, MolAtom atom) {
        // Any positive count is reported, so an atom with one radical and one with two are both
        // flagged, while a count of zero is not.
        return atom.getRadicalCount() > 0;
    }
}
