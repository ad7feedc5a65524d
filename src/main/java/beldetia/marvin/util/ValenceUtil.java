/*
 * Configures and runs valence checks on a MoleculeGraph. Every option set built here allows
 * traditional nitrogen. The methods differ in whether local aromatic checking is on and whether
 * options are set regardless of the molecule's enabled flag.
 */
package beldetia.marvin.util;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MoleculeGraph;

public class ValenceUtil {

	public static void applyFullValenceCheck(MoleculeGraph molecule) {
		setValenceCheckOptions(molecule);
		molecule.valenceCheck();
	}
	
	public static void applyNonAromaticValenceCheck(MoleculeGraph molecule) {
		setValenceCheckOptions(molecule, false);
		molecule.valenceCheck();
	}
	
	/**
	 * valenceCheck runs either way; only the options update depends on the enabled flag.
	 */
	public static void applyValenceCheckIfEnabled(MoleculeGraph molecule) {
		setValenceCheckIfEnabled(molecule);
		molecule.valenceCheck();
	}

	public static void setValenceCheckIfEnabled(MoleculeGraph molecule) {
		if (molecule != null && molecule.isValenceCheckEnabled()) {
			setValenceCheckOptions(molecule);
		}
	}
	
	private static void setValenceCheckOptions(MoleculeGraph molecule) {
		setValenceCheckOptions(molecule, true);		
	}
	
	/**
	 * Each call replaces the molecule's options with a newly built set.
	 */
	private static void setValenceCheckOptions(MoleculeGraph molecule, boolean toAromatic) {
		molecule.setValenceCheckOptions(new ValenceCheckOptions.Builder()
				.setLocalAromaticChecking(toAromatic)
				.setTraditionalNitrogenAllowed(true)
				.build());
	}
}
