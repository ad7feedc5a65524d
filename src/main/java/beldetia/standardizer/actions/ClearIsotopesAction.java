package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * A standardizer action to remove the mass numbers from
 * atom isotope definitions. Sets every non-zero mass number
 * to <tt>0</tt>.
 */
@StandardizerActionInfo(
    name = "Clear Isotopes",
    description = "Remove the mass number from isotopes",
    actionStringToken = "clearisotopes",
    iconPath = "/beldetia/standardizer/actions/icons/clear_isotopes24.png",
    xmlToken = "ClearIsotopes",
    helpText = "Clears isotope information by removing the mass numbers from atoms"
    )
@PublicApi
public final class ClearIsotopesAction extends AbstractStandardizerAction {

    /**
     * Creates a clear isotopes standardizer action
     * 
     * @param params the action parameters
     */
    public ClearIsotopesAction(Map<String, String> params) {
        // This action takes no parameters of its own.
        super(params);
    }

    /**
     * Clears the mass numbers of the atom isotopes.
     * 
     * @param molecule the molecule to standardize. Should not be <tt>null</tt>.
     * @return the changes to the input molecule 
     * @see AbstractStandardizerAction#standardize1(Molecule)
     */
    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);
        MolAtom atom;
        // Only atoms with a nonzero mass number are reset and recorded. A molecule with no
        // isotopes returns an empty Changes object.
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            atom = molecule.getAtom(i);
            if (atom.getMassno() != 0) {
                atom.setMassno(0);
                changes.addAtom(atom, false);
            }
        }
        return changes;
    }
}
