/*
 * Removes one arrow polyline from the editor. It is taken out of the selection, then out of the
 * document through AtomActions, and then out of the reaction data when the document's primary
 * molecule belongs to a reaction; finally the step is recorded in history. A null arrow makes
 * execute return at once, so nothing is changed and no history entry is written.
 */
package beldetia.marvin.sketch.command.graphical.arrow;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.modules.AtomActions;
import beldetia.struc.MDocument;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;

import java.util.List;

public class RemoveArrowCommand extends DefaultRunnableSketchCommand {

    private final MPolyline arrow;

    public RemoveArrowCommand(MPolyline arrow,
            boolean automaticReactionCalculation) {
        this.arrow = arrow;
    }

    @Override
    public void execute(EditorContext context) {
        if (arrow == null) {
            return;
        }

        MDocument document = context.getDocument();
        removeFromSelection(context.getSelection());
        AtomActions.removeObject(arrow, context);
        removeIfReaction(document);

        doHistorize(context);
    }

    /**
     * The reaction test uses the document's primary molecule. The arrow clean-up below uses the
     * main molecule graph, which is checked again on its own.
     */
    private void removeIfReaction(MDocument document) {
        RxnMolecule rxn = RxnMolecule.getReaction(document.getPrimaryMolecule());
        if (rxn == null) {
            return;
        }

        removeFromReactionArrows(document);
        removeFromReaction(document.getMainMoleculeGraph());
    }

    private void removeFromReactionArrows(MDocument document) {
        // Every reaction arrow judged likely the same as the removed one is taken out of the
        // document, not only the first match, so duplicate copies of the arrow go as well.
        List<MPolyline> arrows = ReactionEditUtils.getReactionArrows(document);
        for (MPolyline a : arrows) {
            if (ReactionEditUtils.areArrowsAndLikelyTheSame(arrow, a)) {
                document.removeObject(a);
            }
        }
    }

    private void removeFromSelection(MSelectionDocument selectionDocument) {
        selectionDocument.removeObject(arrow);
    }

    private void removeFromReaction(MoleculeGraph graph) {
        RxnMolecule rxn = RxnMolecule.getReaction(graph);
        if (rxn == null) {
            return;
        }

        MRArrow a = rxn.getReactionArrow(false);
        // This is an identity comparison: the reaction's own arrow is cleared only when it is this
        // very object, not merely an equal-looking arrow.
        if (arrow == a) {
            rxn.removeReactionArrow();
        }
    }
}
