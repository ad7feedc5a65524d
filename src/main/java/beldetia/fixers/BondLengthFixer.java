package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.MoleculeCheckerFixer;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.BondLengthCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.SGroupUtil;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

/**
 * It fixes the bond lengths of a molecule that has a bond length error and copies
 * the new coordinates into the molecule. If that fails, it cleans the molecule,
 * recalculating every coordinate.
 */
@Fixes(StructureCheckerErrorType.BOND_LENGTH)
@FixerInfo(name = "Bond Length Fixer",
           description = "Fixes bond length in 2D structures.",
           actionStringToken = "bondlengthfixer",
           priority = 50)
@PublicApi
public class BondLengthFixer extends AbstractStructureFixer{

    @Override
    public boolean fix(StructureCheckerResult result) {
        // The cast requires a BondLengthCheckerResult; any other result type throws
        // ClassCastException.
        boolean ok = MoleculeCheckerFixer.fixBondLengths(((BondLengthCheckerResult)result).getWrongLengthBonds());
        if (!ok) {
            // Falls back to a full clean in the molecule's own dimension; its result becomes the
            // fix result.
            return Cleaner.clean(result.getMolecule(), result.getMolecule().getDim(), null);
        }

        // The fixed coordinates live in a separate clone held by the length result, not in the
        // molecule itself.
        MoleculeGraph fixedCloneMolecule = ((BondLengthCheckerResult) result)
                .getWrongLengthBonds().getBondLengthResult().getStructure().getMoleculeGraph();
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
