/*
 * Fixer for ISOTOPE errors, marked deprecated for removal, that sets the mass number of each
 * flagged atom to 0 and always reports success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@Fixes(StructureCheckerErrorType.ISOTOPE)
@FixerInfo(name = "Convert to Element", description = "Converts isotope to elemental atom.", actionStringToken = "converttoelementalform")
@PublicApi
public class IsotopeFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        // Only the atoms the checker flagged are changed, so other isotopes in the molecule keep
        // their mass numbers.
        for (MolAtom atom : checkerResult.getAtoms()) {
            atom.setMassno(0);
        }
        return true;
    }
}
