package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

@StandardizerActionInfo(
		name = "Disconnect Metal Atoms",
		description = "Disconnects metal atoms from other atoms of the molecule",
		actionStringToken = "disconnectmetalatoms",
		iconPath = "/beldetia/standardizer/actions/icons/disconnect_metal24.png",
		xmlToken = "DisconnectMetalAtoms",
		helpText = "Disconnects metal atoms from other atoms of the molecule"
)
@PublicApi
public class DisconnectMetalAtomsAction extends AbstractStandardizerAction {

	/**
	 * Constructs an action for disconnecting metal atoms connected to non-carbon atoms by a non-coordinate bond
	 * @param params Configuration parameters are supplied within a map
	 */
	public DisconnectMetalAtomsAction(Map<String, String> params) {
		super(params);
	}

	/**
	 * Standardization process
	 *
	 * @param molecule Molecule to be processed
	 * @return Record of the (generated or modified) atoms
	 */
	@Override
	protected Changes standardize1(Molecule molecule) throws IllegalArgumentException {
		Changes changes = new Changes(molecule);
		// Iterates over a bond array obtained before any removal, so removing bonds inside the
		// loop does not disturb the iteration.
		for (MolBond bond : molecule.getBondArray()) {
			// Only non-coordinate bonds joining exactly one metal to one non-metal qualify;
			// metal-metal bonds are left alone.
			if (!bond.isCoordinate()
					&& (PeriodicSystem.isMetal(bond.getAtom1().getAtno()) != PeriodicSystem.isMetal(bond.getAtom2().getAtno()))) {
				MolAtom metal = PeriodicSystem.isMetal(bond.getAtom1().getAtno()) ? bond.getAtom1() : bond.getAtom2();
				MolAtom otherAtom = !PeriodicSystem.isMetal(bond.getAtom1().getAtno()) ? bond.getAtom1() : bond.getAtom2();

				// Bonds to carbon (atomic number 6) are kept.
				if (otherAtom.getAtno() != 6) {
					molecule.removeBond(bond);

					// Splits the bond heterolytically: the metal gains +1 and the partner -1, so
					// total charge is unchanged.
					metal.setCharge(metal.getCharge() + 1);
					otherAtom.setCharge(otherAtom.getCharge() - 1);

					changes.modifyAtom(bond.getAtom1(), false);
					changes.modifyAtom(bond.getAtom2(), false);
				}
			}
		}
		return changes;
	}
}
