/*
 * Turns each bond that joins a metal to a non-metal into a coordination bond when either end has
 * atomic number 137, and records both end atoms in the returned changes. One pass over the bond
 * array does all the work; the constructor only hands the parameters to the superclass.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

@StandardizerActionInfo(
        name = "Convert Pi-metal Bonds",
        description = "Converts pi-metal single bonds of the molecule to coordinate bonds",
        actionStringToken = "convertpimetalbonds",
        iconPath = "/beldetia/standardizer/actions/icons/ferrocene24.png",
        xmlToken = "ConvertPiMetalBonds",
        helpText = "Converts pi-metal single bonds of the molecule to coordinate bonds")
@PublicApi
public class ConvertPiMetalBondsAction extends AbstractStandardizerAction {

    /**
     * Constructor.
     *
     * @param params Settings.
     */
    public ConvertPiMetalBondsAction(Map<String, String> params) {
        super(params);
    }

    /**
     * Converts pi-metal single bonds of the molecule to coordinate bonds.
     *
     * @param molecule Input molecule.
     * @return Changes.
     */
    @Override
    protected Changes standardize1(Molecule molecule) throws IllegalArgumentException {
        Changes changes = new Changes(molecule);
        for (MolBond bond : molecule.getBondArray()) {
            // The inequality holds only when exactly one end is a metal, so metal-metal and
            // non-metal-only bonds are skipped.
            if (PeriodicSystem.isMetal(bond.getAtom1().getAtno()) !=
                    PeriodicSystem.isMetal(bond.getAtom2().getAtno())) {
                // Either end may carry atomic number 137; the metal test above does not fix which
                // end it is.
                if (bond.getAtom1().getAtno() == 137 || bond.getAtom2().getAtno() == 137) {
                    bond.setType(MolBond.COORDINATION);
                    // Each converted bond passes both of its atoms, so an atom shared by two
                    // converted bonds is passed twice.
                    changes.modifyAtom(bond.getAtom1(), false);
                    changes.modifyAtom(bond.getAtom2(), false);
                }
            }
        }
        return changes;
    }

}
