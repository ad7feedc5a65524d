/*
 * Treats a molecule with no atoms as one empty-structure error. Any atom at all makes the result
 * null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

/**
 * {@link StructureChecker} responsible for detection of empty structures available in multiple structures files.
 */

@CheckerInfo(
        name = "Empty Structure Checker",
        localMenuName = "Empty Structure",
        description = "Detects structures not containing any atoms",
        noErrorMessage = "No empty structure found",
        oneErrorMessage = "empty structure found",
        moreErrorMessage = "empty structures found",
        actionStringToken = "empty",
        helpText = "Checker detects empty structure fields (available in multiple structures files)")

@PublicApi
public class EmptyStructureChecker extends AbstractStructureChecker {
    /**
     * Creates new {@link StructureChecker} object.
     */
    public EmptyStructureChecker() {
        super(StructureCheckerErrorType.EMPTY);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // An empty molecule gives a result with no atoms or bonds highlighted and a fixed count of
        // 1. Unlike the other checkers, its text comes from getDescription rather than from a
        // count-based getErrorDescription.
        return molecule.getAtomCount() == 0 ? new DefaultStructureCheckerResult(
                    this,
                    new ArrayList<MolAtom>(),
                    new ArrayList<MolBond>(),
                    getErrorType(),
                    molecule,
                    getDescription(),
                    getName(),
                    getLocalMenuName(),
                    getHelpText(),
                    getIcon(),
                    1) : null;
    }

}
