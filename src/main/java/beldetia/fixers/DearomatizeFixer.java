package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.ValenceCheck;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fixer for the {@code dearomatize} action.
 * 
 */
@Fixes(StructureCheckerErrorType.AROMATICITY)
@FixerInfo(
		name = "Dearomatize",
		description = "Converts aromatic rings to Kekule format.",
		actionStringToken = "dearomatize")
@PublicApi
public class DearomatizeFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult result) {
		Molecule molecule = result.getMolecule();
		List<Set<Integer>> atomIndexesInErroneousAromaticRings = collectDisconnectedAtomIndexSets(
				molecule, result.getBonds());
		// The trial runs on a clone, so a failed attempt never leaves the real molecule
		// half-changed or with extra hydrogens.
		if (!dearomatizeWithImplicitHFixOnNitrogens(molecule.clone(),
				atomIndexesInErroneousAromaticRings)) {
			return false;
		}
		// Only after the trial succeeds is the same procedure repeated on the real molecule.
		return dearomatizeWithImplicitHFixOnNitrogens(molecule, atomIndexesInErroneousAromaticRings);
	}

	/**
	 * Returns the atom indexes of the given erroneous bonds. The bonds are separated into disconnected sets. 
	 * 
	 * @param molecule a molecule
	 * @param bonds list of erroneous bonds
	 * @return the indexes of the atoms of the given erroneous bonds organized into disconnected sets
	 */
	private static List<Set<Integer>> collectDisconnectedAtomIndexSets(Molecule molecule,
			List<MolBond> bonds) {
		List<Set<Integer>> disconnectedAtomIndexSets = new ArrayList<>();

		for (MolBond bond : bonds) {
			// Each bond starts as its own two-atom set; bonds that share atoms are joined below.
			Set<Integer> indexSet = new HashSet<>();
			indexSet.add(molecule.indexOf(bond.getAtom1()));
			indexSet.add(molecule.indexOf(bond.getAtom2()));
			disconnectedAtomIndexSets.add(indexSet);
		}

		// Sets that share an atom are merged until none overlap; after a merge j restarts at i+1,
		// because the grown set may now touch sets already passed.
		for (int i = 0; i < disconnectedAtomIndexSets.size(); i++) {
			for (int j = i + 1; j < disconnectedAtomIndexSets.size();) {
				Set<Integer> s1 = disconnectedAtomIndexSets.get(i);
				Set<Integer> s2 = disconnectedAtomIndexSets.get(j);
				boolean haveCommonElement = s2.stream().anyMatch(s1::contains);
				if (haveCommonElement) {
					s1.addAll(s2);
					disconnectedAtomIndexSets.remove(j);
					j = i + 1;
				} else {
					j++;
				}
			}
		}

		return disconnectedAtomIndexSets;
	}

	/**
	 * Dearomatizes the given molecule. If plain dearomatization fails, an implicit hydrogen is
	 * added to an aromatic nitrogen of each erroneous ring system where possible, and
	 * dearomatization is tried again.
	 * 
	 * @param molecule a molecule. It is dearomatized.
	 * @param atomIndexesInErroneousAromaticRings the atom indexes of the given erroneous bonds
	 * @return {@code true} if and only if dearomatize() was successful
	 */
	private static boolean dearomatizeWithImplicitHFixOnNitrogens(Molecule molecule,
			List<Set<Integer>> atomIndexesInErroneousAromaticRings) {
		// Plain dearomatization is tried first; the implicit-H fix is used only when it fails.
		if (molecule.dearomatize()) {
			return true;
		}

		for (Set<Integer> atomIndexesInConnectedRingSystem : atomIndexesInErroneousAromaticRings) {
			// One ring system that cannot be fixed makes the whole call fail.
			if (!isDearomatizable(atomIndexesInConnectedRingSystem, molecule)) {
				return false;
			}
		}

		return molecule.dearomatize();
	}

	/**
	 * Decides if the given molecule with the given ring atoms are dearomatizable adding implicit H to
	 * an nitrogen.
	 * 
	 * @param atomIndexesInConnectedRingSystem the atom indexes of a ring system
	 * @param molecule a molecule
	 * @return {@code true} if and only if the given molecule with the given ring atoms are
	 *         dearomatizable adding implicit hydrogen to an nitrogen
	 */
	private static boolean isDearomatizable(Set<Integer> atomIndexesInConnectedRingSystem, Molecule molecule) {
		List<Integer> nitrogenIndexes = findNitrogenIndices(atomIndexesInConnectedRingSystem,
				molecule);
		// No nitrogen, or a ring with an atom that is neither C nor N, gives an empty list and
		// counts as dearomatizable with no change.
		if (nitrogenIndexes.isEmpty()) {
			return true;
		}

		ValenceCheckOptions options = new ValenceCheckOptions.Builder()
				.setLocalAromaticChecking(false).setTraditionalNitrogenAllowed(true).build();

		List<Integer> erroneousNitrogens = new ArrayList<>();
		for (int idx : nitrogenIndexes) {
			MolAtom atom = molecule.getAtom(idx);
			// With local aromatic checking off and traditional nitrogen allowed, a nitrogen
			// missing its hydrogen is reported as a valence error.
			ValenceCheck.check(atom, options);

			if (atom.hasValenceError()) {
				erroneousNitrogens.add(idx);
			}
		}

		if (erroneousNitrogens.isEmpty()) {
			return true;
		}
		// erroneousNitrogens.isEmpty() == false
		int[] gi = new int[molecule.getAtomCount()];
		// Graph invariants tell whether all erroneous nitrogens are equivalent; if they differ,
		// adding a hydrogen to one of them would be an arbitrary choice, so false is returned.
		molecule.getGrinv(gi);
		int giOfFirstNitrogen = gi[erroneousNitrogens.get(0)];

		for (int i = 1; i < erroneousNitrogens.size(); i++) {
			if (giOfFirstNitrogen != gi[erroneousNitrogens.get(i)]) {
				return false;
			}
		}

		// The hydrogen goes on the first erroneous nitrogen.
		MolAtom nitrogen = molecule.getAtom(erroneousNitrogens.get(0));
		nitrogen.setImplicitHcount(nitrogen.getImplicitHcount() + 1);
		return true;
	}

	/**
	 * Returns an empty list if and only if the given atom indexes contain an atom which is not
	 * nitrogen or carbon of the given molecule, otherwise the returned list contains the nitrogen
	 * atom indexes of the given molecule.
	 * 
	 * @param atomIndexesInConnectedRingSystem the atom indexes of a ring system
	 * @param molecule a molecule
	 * @return the nitrogen atom indexes, or an empty list if a non-carbon, non-nitrogen atom is found
	 */
	private static List<Integer> findNitrogenIndices(Collection<Integer> atomIndexesInConnectedRingSystem, Molecule molecule) {
		List<Integer> nitrogenIndexes = new ArrayList<>();
		for (int atomIndex : atomIndexesInConnectedRingSystem) {
			// Any atom other than carbon (6) or nitrogen (7) ends the scan with an empty list.
			if (molecule.getAtom(atomIndex).getAtno() != 6 && molecule.getAtom(atomIndex).getAtno() != 7) {
				return Collections.emptyList();
			}

			if (molecule.getAtom(atomIndex).getAtno() == 7) {
				nitrogenIndexes.add(atomIndex);
			}
		}

		return nitrogenIndexes;
	}
}
