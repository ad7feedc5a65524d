/*
 * Picks the molecule used for logP training, reducing an input with several fragments to the one
 * with the most atoms.
 */
package beldetia.calculations.training.logp;

import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

public class LogPDefaultModel extends LogPTrainingModel {
	
	@Override
	protected Molecule getMolecule(Molecule molecule) {
		return getLargestFragment(molecule);
	}
	
	protected Molecule getLargestFragment(final Molecule molecule) {
		// With one fragment or fewer, the input is returned as is and no fragment search is run.
		if (molecule.getFragCount(1) <= 1) {
			return molecule;
		}
		
		final MoleculeGraph[] fragments = molecule.findFrags(molecule.getClass(), 1);
		int largestFragmentIndex = 0;
		for (int i = 1; i < fragments.length; i++) {
			// The strict comparison keeps the earliest fragment when two are the same size.
			if (fragments[i].getAtomCount() > fragments[largestFragmentIndex].getAtomCount()) {
				largestFragmentIndex = i;
			}
		}
		
		return (Molecule) fragments[largestFragmentIndex];
	}
}
