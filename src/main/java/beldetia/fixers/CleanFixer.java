package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;

/**
 * It calls the clean function on a molecule. It can be used if the molecule
 * contains any of the following errors: bond angle error, bond length error,
 * bond overlapping error, atom overlapping error or the molecule is three dim.
 * The simplest way of fixing these types of errors is to recalculate every
 * coordinate of the molecule; three dimensional molecules are cleaned in 2D.
 * 
 * @see Cleaner
 */
@Fixes({StructureCheckerErrorType.BOND_ANGLE, 
        StructureCheckerErrorType.BOND_LENGTH, 
        StructureCheckerErrorType.OVERLAPPING_ATOMS,
        StructureCheckerErrorType.OVERLAPPING_BONDS,
        StructureCheckerErrorType.THREE_DIM})
@FixerInfo(name = "Clean",
           description = "Recalculates all atom coordinates for two dimensional layout.",
           actionStringToken = "clean",
           priority = 75)
@PublicApi
public class CleanFixer extends AbstractStructureFixer {
	
	@Override
	public boolean fix(StructureCheckerResult result) {
        // Only THREE_DIM forces a 2D layout; every other error type keeps the molecule's
        // dimension.
        if (result.getErrorType() == StructureCheckerErrorType.THREE_DIM) {
            // Clean the structure to 2D if the error is THREE_DIM.
            return Cleaner.clean(result.getMolecule(), 2, null);
        } 

        // Cleans the molecule keeping the original dimension.
        return Cleaner.clean(result.getMolecule(), result.getMolecule().getDim(), null);
    }
}
