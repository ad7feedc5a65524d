/*
 * Flags every atom that has an extra label: any non-null value counts, including an empty string.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Atom Value Checker identifies atom values.
 */
@CheckerInfo(name = "Atom Value Checker", localMenuName = "Atom Value", description = "Detects atom values", noErrorMessage = "No atom value found", oneErrorMessage = "atom value found", moreErrorMessage = "atom values found", actionStringToken = "atomvalue", helpText = "Checker detects atom values")
@PublicApi
public class AtomValueChecker extends AtomChecker {
    public AtomValueChecker() {
        super(StructureCheckerErrorType.ATOM_VALUE);
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        return (atom.getExtraLabel() != null);
    }
}
