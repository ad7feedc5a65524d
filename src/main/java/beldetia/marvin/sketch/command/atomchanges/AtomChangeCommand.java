package beldetia.marvin.sketch.command.atomchanges;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.command.atomchanges.changestrategies.AtomChangeStrategy;
import beldetia.marvin.util.ValenceUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Applies one atom edit, given as an atom, an int value and a strategy, to the molecule in the
 * editor context. The whole edit runs while holding the molecule's lock. A valence check and a
 * history entry follow only when the strategy reports a change.
 */
public class AtomChangeCommand extends DefaultRunnableSketchCommand {

    private final MolAtom atom;
    private final AtomChangeStrategy strategy;
    private final int value;

    public AtomChangeCommand(final MolAtom atom, final int value, AtomChangeStrategy strategy) {
        this.atom = atom;
        this.value = value;
        this.strategy = strategy;
    }

    @Override
    public void execute(EditorContext context) {
        Molecule mol = context.getContainedMolecule();
        // If the atom is not in the contained molecule, the edit targets the context's piece
        // instead. A null atom keeps the contained molecule.
        if (atom != null && mol.indexOf(atom) == -1) {
            mol = context.getPiece();
        }
        boolean changed = false;
        synchronized (mol.getLock()) {
            MoleculeGraph umol = mol.getGraphUnion();
            // The valence check setting is applied to the graph union before the strategy edits
            // it.
            ValenceUtil.setValenceCheckIfEnabled(umol);
            changed = strategy.applyAction(atom, value, context, umol);
        }
        // An unchanged result skips both the valence check and the history entry, so a no-op edit
        // leaves no undo step.
        if (changed) {
            mol.valenceCheck();
            this.doHistorize(context);
        }
    }
}
