/*
 * Redraws reported double bonds with wiggly ligand bonds in two passes. First each bond gets the
 * CIS_TRANS flag and its molecule index is recorded. Then, after a molecule of dimension 0 has
 * been cleaned, CleanUtil.setCTWigglyBond is called once for each recorded index.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Fixer for the {@code converttowigglydoublebond} action. Alias {@code crossedtowiggly} also supported.
 *
 */
@Fixes({StructureCheckerErrorType.CROSSED_DOUBLE_BOND, StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND})
@FixerInfo(
		name = "Convert to Wiggly Double Bond",
		description = "Converts unspecified double bond representation from crossed double bond symbol to wiggly bonded ligand bond.",
		actionStringToken = "crossedtowiggly,converttowigglydoublebond")
@PublicApi
public class ConvertToWigglyDoubleBondFixer extends AbstractStructureFixer {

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
				// Indexes are stored in the order of the bond list. With three reported bonds, the
				// array holds three molecule positions and setCTWigglyBond is called three times.
				indexes[i++] = result.getMolecule().indexOf(molBond);
			}

			// Cleaning runs only after all flags are set and indexes taken, and only for a
			// molecule reporting dimension 0.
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
