/*
 * Converts covalent counterion bonds into charges. Each reported atom that is not special and not
 * N, O or S (atomic numbers 7, 8, 16) is charged through setCharges, and then all reported bonds
 * are removed. The removal must come last, because setCharges walks each atom's current bonds.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;
import java.util.Objects;

/**
 * Fixer for the {@code converttoionicform} action.
 *
 */
@Fixes(StructureCheckerErrorType.COVALENT_COUNTER_ION)
@FixerInfo(
		name = "Convert to Ionic Form",
		description = "Converts covalent counterion to ionic form for alkali metal and alkaline earth metal group vs N, O, S cases",
		actionStringToken = "converttoionicform")
@PublicApi
public class ConvertToIonicFormFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		Molecule molecule = result.getMolecule();
		List<MolAtom> atoms = result.getAtoms();
		for (MolAtom atom : atoms) {
			if (!StructureCheckerUtility.isSpecialAtom(atom) && !isNOS(atom)) {
				setCharges(atom, atoms);
			}
		}
		result.getBonds().forEach(molecule::removeBond);
		return true;
	}

	/**
	 * The charge of each partner is overwritten rather than added to, so a partner bonded to two
	 * such atoms keeps the value from the later one. For example, two bonds whose electron count
	 * is 1 give this atom +2 and each partner -1.
	 */
	private void setCharges(MolAtom atom, List<MolAtom> atoms) {
		assert !isNOS(atom);
		int sumBondOrder = 0;
		for (MolBond b : atom.getBondArray()) {
			MolAtom otherAtom = b.getOtherAtom(atom);
			Objects.requireNonNull(otherAtom);
			// Bonds to atoms outside the reported list are skipped and add nothing to the sum.
			if (atoms.contains(otherAtom)) {
				assert isNOS(otherAtom);
				int bondOrder = b.getBondType().getBasicElectronCount();
				otherAtom.setCharge(-bondOrder);
				sumBondOrder += bondOrder;
			}
		}
		atom.setCharge(sumBondOrder);
	}

	private boolean isNOS(MolAtom atom) {
		return atom.getAtno() == 7 || atom.getAtno() == 8 || atom.getAtno() == 16;
	}
}
