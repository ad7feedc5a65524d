/*
 * Reports isotopic atoms by giving AtomChecker a per-atom test: an atom counts when its mass
 * number is nonzero, so zero is read as no isotope set and a mass number of 13, for example, is
 * flagged.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(
        name = "Isotope Checker",
        localMenuName = "Isotope",
        description = "Detects isotopic atoms",
        noErrorMessage = "No isotope found",
        oneErrorMessage = "isotope found",
        moreErrorMessage = "isotopes found",
        actionStringToken = "isotope",
        helpText = "Checker detects isotopic atoms"
)
@PublicApi
public class IsotopeChecker extends AtomChecker {

    public IsotopeChecker() {
        super(StructureCheckerErrorType.ISOTOPE);
    }

    @Override
    protected boolean check(Molecule molecule, final MolAtom atom) {
        return atom.getMassno() != 0;
    }
}
