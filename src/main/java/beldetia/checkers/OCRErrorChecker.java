/*
 * Judges whether a 2D drawing is likely a scan artefact rather than a chemical structure. It
 * combines an element-composition heuristic with the results of five sub-checkers held as fields.
 * check1 skips 0D and 3D input and raises one error only when both the composition test and the
 * drawing-problem test succeed. The sub-checkers are reused across calls, and their results are
 * turned into ratios of flagged items to bonds or atoms.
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
 * Detects optical character error
 */
@CheckerInfo(
        name = "OCR Error Checker",
        localMenuName = "OCR Errors",
        description = "Detects drawings that are probably not chemical structures, often resulted from incorrect optical scanning of documents",
        noErrorMessage = "No OCR error found",
        oneErrorMessage = "OCR error found",
        moreErrorMessage = "OCR errors found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "ocr",
        helpText = "Checker detects structures imported incorrectly from optical character recognition procedure"
        )
@PublicApi
public class OCRErrorChecker extends AbstractStructureChecker {

    /**
     * The sub-checkers are created once per instance and run again on every molecule that reaches
     * the tests.
     */
    AliasChecker aliasChecker = new AliasChecker();
    BondAngleChecker angleChecker = new BondAngleChecker(0.1);
    BondLengthChecker lengthChecker = new BondLengthChecker();
    OverlappingAtomsChecker overlappingAtomsChecker = new OverlappingAtomsChecker();
    OverlappingBondsChecker overlappingBondsChecker = new OverlappingBondsChecker();
    
    // maximal tolerated ratios of problematic atoms/bonds
    final static double BL_CUTOFF = 0.74, ANGLE_CUTOFF = 0.89, OVERLAPPING_BONDS_CUTOFF = 0.49;
    /**
     * Each ratio must be strictly greater than its cutoff to count, so a ratio exactly equal to
     * the cutoff passes.
     */
    final static double OVERLAPPING_ATOMS_CUTOFF = 0.49;
    
    public OCRErrorChecker() {
        super(StructureCheckerErrorType.DOODLE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {

        int dim = molecule.getDim();
        
        // Only molecules whose getDim is neither 0 nor 3 are examined.
        if ((dim == 0) || (dim == 3)) {
            return null;
        }
        
        
        // Because && short-circuits, the four drawing sub-checks run only for molecules whose
        // composition already looks doodle-like. The result marks no atoms or bonds and has a
        // count of 1.
        if ( compoundsLookLikeDoodle(molecule) && hasTooManyDrawingProblem(molecule)) {
            return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), new ArrayList<MolBond>(), getErrorType(),
                    molecule, getDescription(), getName(), getLocalMenuName(), getHelpText(), getIcon(), 1);
        } else {
            return null;
        }
    }

    /**
     * Returns at the first ratio above its cutoff. For example, 10 bonds with 8 flagged by
     * lengthChecker give 0.8 > 0.74, so the angle and overlap checks are not run at all.
     */
    private boolean hasTooManyDrawingProblem(Molecule molecule) {
        if ( getProblemPercent(molecule, lengthChecker, molecule.getBondCount()) > BL_CUTOFF) {
            return true;
        }
        
        if ( getProblemPercent(molecule, angleChecker, molecule.getBondCount()) > ANGLE_CUTOFF) {
            return true;
        }
        
        if ( getProblemPercent(molecule, overlappingBondsChecker, molecule.getBondCount()) > OVERLAPPING_BONDS_CUTOFF) {
            return true;
        }

        if ( getProblemPercent(molecule, overlappingAtomsChecker, molecule.getAtomCount()) > OVERLAPPING_ATOMS_CUTOFF) {
            return true;
        }

        return false;
    }

    private static double getProblemPercent(Molecule molecule, StructureChecker checker, int maxCount) {
        StructureCheckerResult result = checker.check(molecule);
        // Flagged bonds and atoms are added together and divided by the given count; a null
        // sub-result counts as 0.
        return (result == null) ? 0 : ((double)(result.getBonds().size() + result.getAtoms().size()) )/ maxCount;
    }
    
    private boolean compoundsLookLikeDoodle(Molecule molecule) {
             // Hydrogen (1), carbon (6), oxygen (8) and iodine (53) are counted separately, any
             // other atno below 128 counts as a heteroatom, and atno values from 128 up are left
             // out of elementCount.
             int hCount = 0, cCount = 0, oCount = 0, iCount = 0, heteroCount = 0, notAnElementCount = 0;
            for (int i=0; i<molecule.getAtomCount(); i++) {
                int atno = molecule.getAtom(i).getAtno();
                if (atno == 1) {
                    hCount++;
                } else if (atno == 6) {
                    cCount++;
                } else if (atno == 8) {
                    oCount++;
                } else if (atno == 53) {
                    iCount++;
                } else if (atno < 128) {
                    heteroCount++;
                } else {
                    notAnElementCount++;
                }
            }

            int elementCount = molecule.getAtomCount() - notAnElementCount;
            // More than 5% of atoms flagged by aliasChecker is enough on its own to make the
            // molecule look like a doodle, whatever its composition.
            boolean hasAliasErrors = getProblemPercent(molecule, aliasChecker, molecule.getAtomCount()) > 0.05;
            // Example: 12 atoms, all C or H, give heteroCount 0 and an (H+C)/12 ratio of 1 > 0.9,
            // so the test returns true. With 20 elements and one heteroatom, 1/20 = 0.05 is not
            // below 0.015 and elementCount exceeds 10, so the result is false unless there are
            // alias errors.
            return ((oCount < 4 && iCount < 4 && 
               ((heteroCount == 0) || 
                (heteroCount == 1 && elementCount <= 10) || 
                ((double)heteroCount/elementCount < 0.015))) &&
               ((((double)hCount + cCount)/elementCount > 0.9) || (elementCount < 15)
              ))
           || hasAliasErrors;
    }
}
