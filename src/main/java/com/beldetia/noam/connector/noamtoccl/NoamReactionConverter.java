/*
 * Builds a CCL reaction from a noam reaction by adding the converted molecules of its reactants,
 * products and agents, in that order, and then setting the arrow. The reference id becomes both
 * the name and the id. A drawn arrow from the display properties is used as is; otherwise an arrow
 * with no points is set, and its type follows the reaction direction.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.DPoint3;
import beldetia.struc.NoStructure;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MRArrow;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.ReactionDirection;
import com.beldetia.noam.model.display.CustomReactionDisplayProperties;
import com.beldetia.noam.model.graphical.Arrow;

import java.util.Optional;

class NoamReactionConverter implements Converter<Reaction, RxnMolecule> {

    private final Mediator mediator;

    NoamReactionConverter(Mediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public RxnMolecule convert(Reaction noamReaction) {
        RxnMolecule cclReaction = new RxnMolecule();
        cclReaction.setName(noamReaction.getReferenceId());
        cclReaction.setId(noamReaction.getReferenceId());

        // component types: 0 = reactant, 1 = product, 2 = agent
        noamReaction.getReactants()
            .forEach(reactant -> addConvertedComponent(reactant, cclReaction, 0));

        noamReaction.getProducts()
            .forEach(product -> addConvertedComponent(product, cclReaction, 1));

        noamReaction.getAgents()
            .forEach(agent -> addConvertedComponent(agent, cclReaction, 2));

        setReactionArrow(cclReaction, noamReaction);

        return cclReaction;
    }

    /**
     * The drawn arrow wins over the reaction direction; the direction is read only when no arrow
     * is drawn.
     */
    private void setReactionArrow(RxnMolecule result, Reaction source) {
        Optional<Arrow> noamArrow =
            mediator.getCustomDisplayProperties().getDisplayProperties(source)
                .flatMap(CustomReactionDisplayProperties::getReactionArrow);
        if (noamArrow.isEmpty()) {
            setReactionArrowBasedOnReaction(result, source.getDirection());
        } else {
            MRArrow mrArrow = new NoamReactionArrowConverter().convert(noamArrow.get());
            result.setReactionArrow(mrArrow);
        }
    }

    private void setReactionArrowBasedOnReaction(RxnMolecule result, ReactionDirection reactionDirection) {
        result.setReactionArrow(new DPoint3[0]);
        // Only EQUILIBRIUM gives 3; every other direction, null included, gives 0.
        result.setReactionArrowType(ReactionDirection.EQUILIBRIUM == reactionDirection ? 3 : 0);
    }

    private void addConvertedComponent(Molecule component, RxnMolecule reaction, int type) {
        // Looks up the component's converted molecule through the mediator rather than converting
        // it here.
        beldetia.struc.Molecule convertedComponent = mediator.get(component);
        reaction.addComponent(convertedComponent, type);
        if (MoleculeNature.NO_STRUCTURE == component.getNature()) {
            // Registers a no-structure object for the component in the CCL document
            NoStructure.createInDocumentFrom(convertedComponent, mediator.getCclDocument());
        }
    }

}
