package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Removes atom values.
 */
@StandardizerActionInfo(
        name = "Remove Atom Values",
        description = "Removes atom values",
        actionStringToken = "removeatomvalues",
        iconPath = "/beldetia/standardizer/actions/icons/remove_atom_values24.png",
        xmlToken = "RemoveAtomValues",
        tags = "Data",
        helpText = "Removes atom values")
@PublicApi
public final class RemoveAtomValuesAction extends AbstractStandardizerAction {

    /**
     * Instantiates a new RemoveAtomValuesAction with the set of attributes defined
     * by the specified parameter map.
     *
     * @param params the key-value based input parameter map defining the
     *               initial values of the action's properties.
     */
    public RemoveAtomValuesAction(final Map<String, String> params) {
        super(params);
    }


    @Override
    protected Changes standardize1(final Molecule molecule) {
        Changes changes = new Changes(molecule);
        // Every atom is cleared, but only atoms that had a value are recorded, so an atom with no
        // value is never reported.
        for (MolAtom atom : molecule.getAtomArray()) {
            String original = atom.getExtraLabel();
            // Cleared unconditionally; setting null on an atom without a value has no effect on
            // the reported changes.
            atom.setExtraLabel(null);
            if (original != null) {
                changes.modifyAtom(atom, false);
            }
        }
        return changes;
    }
}
