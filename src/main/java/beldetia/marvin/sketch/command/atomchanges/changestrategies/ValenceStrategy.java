package beldetia.marvin.sketch.command.atomchanges.changestrategies;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MolAtom;

/**
 * Sets the valence property of an atom.
 */
public class ValenceStrategy extends DefaultAtomChangeStrategy {

    @Override
    public boolean specificAction(MolAtom atom, int value, EditorContext context) {
        if (atom.getValenceProp() == value) {
            return false;
        }
        atom.setValenceProp(value);
        atom.valenceCheck();
        return true;
    }
}
