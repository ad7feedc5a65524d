/*
 * Behaves the same as ConvertToWigglyDoubleBondFixer, with the same fixed error types, action
 * tokens and fix body, but is marked deprecated for removal. Reported double bonds get the
 * CIS_TRANS flag, a molecule of dimension 0 is cleaned, and each bond is then passed by index to
 * CleanUtil.setCTWigglyBond.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

/**
 * Fixer for the {@code converttowigglydoublebond} action. Alias {@code crossedtowiggly} also supported.
 *
 * @deprecated Use {@link ConvertToWigglyDoubleBondFixer} instead.
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@Fixes({StructureCheckerErrorType.CROSSED_DOUBLE_BOND, StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND})
@FixerInfo(
		name = "Convert to Wiggly Double Bond",
		description = "Converts unspecified double bond representation from crossed double bond symbol to wiggly bonded ligand bond.",
		actionStringToken = "crossedtowiggly,converttowigglydoublebond")
@PublicApi
public class CrossedDoubleBondFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		int cisOrTrans = MolBond.CIS_TRANS;
		List<MolBond> bonds = result.getBonds();
		if (!bonds.isEmpty()) {
			// Store the indexes of the invalid bonds and set their cis/trans flags.
			int[] indexes = new int[bonds.size()];
			int i = 0;
			for (MolBond molBond : bonds) {
				molBond.setFlags(cisOrTrans, MolBond.STEREO2_MASK);
				// Each index comes from the molecule, not from the result list, so every stored
				// entry is the position of the bond in the whole molecule.
				indexes[i++] = result.getMolecule().indexOf(molBond);
			}

			// An empty bond list skips flagging, cleaning and the wiggly pass entirely, and fix
			// still returns true.
			if (result.getMolecule().getDim() == 0) {
				Cleaner.clean(result.getMolecule(), 2, null);
			}
			//Handle all the bonds.
			for (int j = 0; j < indexes.length; j++) {
				CleanUtil.setCTWigglyBond(result.getMolecule(), indexes[j]);
			}
		}
		return true;
	}

}
