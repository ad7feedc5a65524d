/*
 * Flags each atom whose atomic number equals 133 as a STAR error; this class supplies only the
 * per-atom test that AtomChecker calls.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(name = "Star Atom Checker",
        localMenuName = "Star Atom",
        description = "Detects star atoms",
        noErrorMessage = "No star atom found",
        oneErrorMessage = "star atom found",
        moreErrorMessage = "star atoms found",
        actionStringToken = "staratom",
        helpText = "Checker detects star atoms inserted as <i>Special node</i> from the Advanced tab of MarvinSketch's Periodic Table")
@PublicApi
public class StarAtomChecker extends AtomChecker {

    @SuppressWarnings("unused")
    public StarAtomChecker() {
        super(StructureCheckerErrorType.STAR);
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom component) {
        // Exact comparison, so no other atomic number is flagged.
        return component.getAtno() == 133;
    }
}
