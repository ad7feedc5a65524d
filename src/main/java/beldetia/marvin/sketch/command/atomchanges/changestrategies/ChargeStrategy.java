/*
 * Sets an atom's charge to the given value, runs the atom's valence check, and calls
 * ungroupSgroupOf with false; it returns false without touching anything when the charge already
 * equals the value.
 */
package beldetia.marvin.sketch.command.atomchanges.changestrategies;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.struc.MolAtom;

public class ChargeStrategy extends DefaultAtomChangeStrategy {

    @Override
    public boolean specificAction(MolAtom atom, int value, EditorContext context) {
        // modify charge
        if (atom.getCharge() == value) {
            return false;
        }
        atom.setCharge(value);
        atom.valenceCheck();

        SgroupUtilShadow.ungroupSgroupOf(atom, false, context);
        return true;
    }

}
