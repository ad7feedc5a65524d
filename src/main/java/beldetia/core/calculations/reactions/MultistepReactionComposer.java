/*
 * Turns a list of single-step reactions into one Molecule. ReactionAggregator first groups the
 * reactions into reaction elements, then the shared renderer lays them out. The renderer keeps the
 * line length and spacing given to the setters, so set them before calling compose.
 */
package beldetia.core.calculations.reactions;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.List;

public class MultistepReactionComposer {

    private final MultistepReactionRenderer renderer = new MultistepReactionRenderer();

    public void setLineLength(int lineLength) {
        renderer.setLineLength(lineLength);
    }

    public void setLineSpace(int lineSpace) {
        renderer.setLineSpace(lineSpace);
    }

    public Molecule compose(
        List<RxnMolecule> reactions
    ) {
        List<ReactionElement> reactionElements =
            ReactionAggregator.aggregateReactions(reactions);
        return renderer.render(reactionElements);
    }

}
