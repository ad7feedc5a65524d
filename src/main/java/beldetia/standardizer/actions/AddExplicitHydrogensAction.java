/*
 * Converts a molecule's implicit hydrogens into explicit atoms and records each newly added atom
 * in the returned Changes.
 */
package beldetia.standardizer.actions;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Adds explicit hydrogens to a molecule.
 */
@StandardizerActionInfo(name = "Add Explicit Hydrogens", description = "Adds explicit hydrogens to the molecule", actionStringToken = "addexplicith,hydrogenize", iconPath = "/beldetia/standardizer/actions/icons/hydrogenize24.png",
xmlToken = "AddExplicitH,Hydrogenize",
helpText = "Adds explicit hydrogens",
license = "no license")
@PublicApi
public final class AddExplicitHydrogensAction extends AbstractStandardizerAction {

    public AddExplicitHydrogensAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);
        // This is the atom count before conversion, and the loop records every atom at this index
        // or above as added; with 6 atoms before and 14 after, it records indices 13 down to 6.
        int ac = molecule.getAtomCount();
        Hydrogenize.convertImplicitHToExplicit(molecule);
        for (int i = molecule.getAtomCount() - 1; i >= ac; i--) {
            changes.addAtom(molecule.getAtom(i));
        }
        return changes;
    }
}
