/*
 * Marks unspecified double bonds as crossed. The type of the first reported bond chooses the path:
 * if it is a double bond, every reported bond gets the CIS_TRANS stereo flag directly; otherwise
 * the whole molecule is handed to CleanUtil.setCTCrossedBond.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Fixer for the {@code converttocrosseddoublebond} action.
 *
 */
@Fixes({StructureCheckerErrorType.WIGGLY, StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND})
@FixerInfo(
		name = "Convert to Crossed Double Bond",
		description = "Converts unspecified double bond representation from bonded ligand symbol to crossed double bond.",
		actionStringToken = "converttocrosseddoublebond")
@PublicApi
public class ConvertToCrossedDoubleBondFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		List<MolBond> bonds = result.getBonds();
		// Only the first bond is inspected, so a mixed list is handled entirely by the branch that
		// bond selects.
		if (!bonds.isEmpty() && bonds.get(0).getType() == MolBond.DOUBLE) { // Straight double bonds.
			for (MolBond molBond : bonds) {
				molBond.setFlags(MolBond.CIS_TRANS, MolBond.STEREO2_MASK);
			}
		} else {
			Molecule molecule = result.getMolecule();
			// A molecule reporting dimension 0 is passed through Cleaner.clean first, before
			// setCTCrossedBond runs on it.
			if (molecule.getDim() == 0) {
				Cleaner.clean(molecule, 2, null);
			}
			CleanUtil.setCTCrossedBond(molecule);
		}
		return true;
	}
}
