package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.MoleculeCheckerFixer;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.BondAngleCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.SGroupUtil;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

/**
 * It fixes the bond angles of a molecule that has a bond angle error and copies
 * the new coordinates into the molecule. If that fails, it cleans the molecule,
 * recalculating every coordinate.
 */
@Fixes(StructureCheckerErrorType.BOND_ANGLE)
@FixerInfo(name = "Bond Angle Fixer",
           description = "Fixes bond angles in 2D.",
           actionStringToken = "bondanglefixer",
           priority = 50)
@PublicApi
public class BondAngleFixer extends AbstractStructureFixer{

    @Override
    public boolean fix(StructureCheckerResult result) {
        // The cast requires a BondAngleCheckerResult; any other result type throws
        // ClassCastException.
        boolean ok = MoleculeCheckerFixer.fixBondAngles(((BondAngleCheckerResult) result).getAngleCheckerResult());
        if (!ok) {
            // Falls back to a full clean in the molecule's own dimension; its result becomes the
            // fix result.
            return Cleaner.clean(result.getMolecule(), result.getMolecule().getDim(), null);
        }
        // The fixed coordinates live in a separate clone held by the angle result, not in the
        // molecule itself.
        MoleculeGraph fixedCloneMolecule = ((BondAngleCheckerResult)result)
                .getAngleCheckerResult().getAngleResult().getStructure().getMoleculeGraph();
        Molecule originalMolecule = result.getMolecule();

        // Copies the new coordinates into originalMolecule.
        ok = SGroupUtil.copyAtomCoordinates(fixedCloneMolecule, originalMolecule);
        // If coordinates cannot be copied back, a full clean is used instead.
        if (!ok) {
            return Cleaner.clean(result.getMolecule(), result.getMolecule().getDim(), null);
        }

        return true;
    }
}
