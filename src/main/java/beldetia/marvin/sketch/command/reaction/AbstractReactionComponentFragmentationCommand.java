/*
 * Gives commands that rework reaction components a fixed frame. Under the contained molecule's
 * lock, a subclass's handleReaction receives the selection graph and the reaction, but only when
 * the molecule belongs to a reaction. The reaction is then repaired, the selection is dropped and
 * history is recorded, whether or not a reaction was found.
 */
package beldetia.marvin.sketch.command.reaction;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

public abstract class AbstractReactionComponentFragmentationCommand extends DefaultRunnableSketchCommand {

    private final boolean automaticReactionCalculation;

    protected AbstractReactionComponentFragmentationCommand(boolean automaticReactionCalculation) {
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    public void execute(EditorContext context) {
        Molecule mol = context.getContainedMolecule();

        synchronized (mol.getLock()) {

            RxnMolecule rxmol = RxnMolecule.getReaction(mol);

            if (rxmol != null) {
                MoleculeGraph sel = context.getSelection().getMainMoleculeGraph();
                handleReaction(sel, rxmol);

                // For an R-group molecule, the root is set to the reaction again after
                // handleReaction, so the R-group structure still points at the reaction.
                if (mol instanceof RgMolecule) {
                    ((RgMolecule) mol).setRoot(rxmol);
                }

                // Emptying the selection graph here keeps the handled atoms from staying selected
                // after the edit.
                sel.removeAll();
            }

            ReactionEditUtils.fixReaction(context.getContainedMolecule(), automaticReactionCalculation, context.getEditor());

            context.unselect();

            doHistorize(context);
        }
    }

    /**
     * Called with the lock held and only with a non-null reaction; the graph is the live selection
     * graph, which is cleared afterwards.
     */
    protected abstract void handleReaction(MoleculeGraph graph, RxnMolecule rxn);
}
