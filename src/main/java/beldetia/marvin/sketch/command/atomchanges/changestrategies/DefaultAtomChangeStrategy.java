package beldetia.marvin.sketch.command.atomchanges.changestrategies;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Applies the change to the given atom, or, without one, to every selected atom of the molecule.
 */
public abstract class DefaultAtomChangeStrategy implements AtomChangeStrategy {

    @Override
    public boolean applyAction(MolAtom atom, int value, EditorContext context, MoleculeGraph umol) {
        if (atom != null) {
            return specificAction(atom, value, context);
        }
        boolean changed = false;
        for (int i = 0; i < umol.getAtomCount(); i++) {
            MolAtom a = umol.getAtom(i);
            if (a.isSelected()) {
                changed |= specificAction(a, value, context);
            }
        }
        return changed;
    }

    /**
     * Changes one atom.
     *
     * @return true if the atom changed
     */
    public abstract boolean specificAction(MolAtom atom, int value, EditorContext context);
}
