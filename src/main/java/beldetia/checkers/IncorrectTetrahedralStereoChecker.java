/*
 * Reports bonds whose stereo wedges around chiral atoms form an arrangement that
 * WedgeCleaner.collectIncorrectTetrahedralStereoBonds rejects. check1 passes the molecule straight
 * to that method and returns null when the list is empty, which means no error. The annotation
 * marks findings with ERROR severity.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.WedgeCleaner;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(
        name = "Incorrect Tetrahedral Stereo Checker",
        localMenuName = "Incorrect Tetrahedral Stereo",
        description = "Detects incorrect tetrahedral stereo wedge arrangement around chiral atoms",
        noErrorMessage = "No incorrect stereo wedges found",
        oneErrorMessage = "incorrect stereo wedge found",
        moreErrorMessage = "incorrect stereo wedges found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "incorrecttetrahedralstereo",
        helpText = "Checker detects stereo wedge configurations around chiral atoms which are not possible."
)
@PublicApi
public class IncorrectTetrahedralStereoChecker extends AbstractStructureChecker {
    public IncorrectTetrahedralStereoChecker() {
        super(StructureCheckerErrorType.INCORRECT_TETRAHEDRAL_STEREO);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        final List<MolBond> bonds = WedgeCleaner.collectIncorrectTetrahedralStereoBonds(molecule);
        // A non-empty list yields a result with an empty atom list, the bonds, this checker's
        // error type and a description from the bond count, which is also passed as the error
        // count; for example three bonds give a count of 3.
        return bonds.isEmpty()
               ? null
               : new DefaultStructureCheckerResult(this, new ArrayList<>(), bonds, StructureCheckerErrorType.INCORRECT_TETRAHEDRAL_STEREO, molecule, getErrorDescription(bonds.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), bonds.size());
    }
}
