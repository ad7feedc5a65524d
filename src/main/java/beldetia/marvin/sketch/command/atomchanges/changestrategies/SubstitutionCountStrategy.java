package beldetia.marvin.sketch.command.atomchanges.changestrategies;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MolAtom;

/**
 * Sets the substitution count query property ("s") of an atom; -1 removes it.
 */
public class SubstitutionCountStrategy extends DefaultAtomChangeStrategy {

    @Override
    public boolean specificAction(MolAtom atom, int value, EditorContext context) {
        if (atom.getQPropAsInt("s") == value) {
            return false;
        }
        atom.setQProp("s", value == -1 ? null : Integer.valueOf(value));
        return true;
    }
}
