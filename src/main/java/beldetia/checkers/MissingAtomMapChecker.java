/*
 * Per-atom check for AtomChecker that reports an atom whose atom map number is 0, which the code
 * treats as unmapped.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(name = "Missing Atom Map Checker",
             localMenuName = "Missing Atom Map",
             description = "Detects atoms without atom maps",
             noErrorMessage = "No missing atom map",
             oneErrorMessage = "atom map is missing",
             moreErrorMessage = "atoms maps are missing",
             actionStringToken = "missingatommap",
             helpText = "Checker detects atoms without set atom maps")
@PublicApi
public class MissingAtomMapChecker extends AtomChecker {

    public MissingAtomMapChecker() {
        super(StructureCheckerErrorType.MISSING_ATOM_MAP);
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // Atoms that StructureCheckerUtility does not count as real are never reported, whatever
        // their map value.
        if (!StructureCheckerUtility.isRealAtom(atom)) {
            return false;
        }
        return atom.getAtomMap() == 0;
    }
}
