package beldetia.marvin.sketch.command.atomchanges.changestrategies;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * One kind of change of an atom property (charge, valence, R-group, ...) made by an
 * {@link beldetia.marvin.sketch.command.atomchanges.AtomChangeCommand}.
 */
public interface AtomChangeStrategy {

    /**
     * @param atom the atom to change, or null for the selected atoms of the molecule
     * @param value the new value
     * @param context the context of the editor
     * @param umol the graph union of the molecule
     * @return true if anything changed
     */
    boolean applyAction(MolAtom atom, int value, EditorContext context, MoleculeGraph umol);
}
