/*
 * Converts a CCL reaction into a NOAM reaction. Reactants, agents and products are each converted
 * in array order with the shared mediator, and the reaction direction is set from the arrow type.
 * The reaction arrow is then stored as a custom display property. It comes from the sketch arrow
 * converter when that yields one, and otherwise from arrow geometry read off the CCL arrow. Both
 * ways of building the arrow draw ids from one generator keyed to the reaction's id.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MRArrow;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.ccltonoam.graphical.CclSketchArrowConverter;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.ReactionDirection;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;

import java.util.Optional;

class CclReactionConverter implements Converter<RxnMolecule, Reaction> {

    private final CclConverterMediator mediator;

    CclReactionConverter(CclConverterMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public Reaction convert(RxnMolecule source) {
        // Falls back to a generated id when the source id is null or empty.
        String id = getId(source.getId(), mediator.getNoamDocument());
        Reaction convertedNoamReaction = DefaultComponentFactory.INSTANCE.createEmptyReaction(id);
        // Participants are added in array order; CclMarkushConverter pairs them back to the CCL
        // arrays by position.
        for (Molecule reactant : source.getReactants()) {
            CclMoleculeConverter cclMoleculeConverter = new CclMoleculeConverter(mediator);
            convertedNoamReaction.addReactant(cclMoleculeConverter.convert(reactant));
        }
        for (Molecule agent : source.getAgents()) {
            CclMoleculeConverter cclMoleculeConverter = new CclMoleculeConverter(mediator);
            convertedNoamReaction.addAgent(cclMoleculeConverter.convert(agent));
        }
        for (Molecule product : source.getProducts()) {
            CclMoleculeConverter cclMoleculeConverter = new CclMoleculeConverter(mediator);
            convertedNoamReaction.addProduct(cclMoleculeConverter.convert(product));
        }
        // Arrow type 3 gives an equilibrium reaction, and every other type gives a forward one.
        if (source.getReactionArrowType() == 3) {
            convertedNoamReaction.setDirection(ReactionDirection.EQUILIBRIUM);
        } else {
            convertedNoamReaction.setDirection(ReactionDirection.FORWARD);
        }

        Arrow reactionArrow = toArrow(source.getItsArrow(), convertedNoamReaction.getReferenceId());
        mediator.getCustomDisplayProperties().setReactionArrow(convertedNoamReaction, reactionArrow);

        return convertedNoamReaction;
    }

    private String getId(String id, ChemicalDocument chemicalDocument) {
        if (id != null && !id.isEmpty()) {
            return id;
        }
        // Numbers the reaction after those already in the document; for example, with 2 reactions
        // present the id is "r3".
        return "r" + (chemicalDocument.getReactions().size() + 1);
    }

    private Arrow toArrow(MRArrow mrArrow, String reactionId) {
        ReactionArrowIdGenerator reactionArrowIdGenerator = new ReactionArrowIdGenerator(reactionId);
        Optional<Arrow> optionalArrow = new CclSketchArrowConverter(reactionArrowIdGenerator).convert(mrArrow);
        // Built before orElse even when the sketch conversion succeeds, so it always takes an id
        // from the shared generator after the sketch converter has run.
        Arrow fallbackArrow = fallbackArrow(mrArrow, reactionArrowIdGenerator);

        return optionalArrow.orElse(fallbackArrow);
    }

    private Arrow fallbackArrow(MRArrow mrArrow, ReactionArrowIdGenerator reactionArrowIdGenerator) {
        // Point 1 of the CCL arrow becomes the head and point 0 the tail. Only the head gets an
        // open style, with its length and width converted from Ångström values.
        Point headPoint = CclPointConverter.INSTANCE.convert(mrArrow.getPoint(1));
        ArrowEndingStyle headStyle = new ArrowEndingStyle(ArrowEndingStyle.Type.OPEN);
        CclAngstromToPointConverter converter = new CclAngstromToPointConverter();
        headStyle.setLength(converter.convert(mrArrow.getArrowLength(1)));
        headStyle.setWidth(converter.convert(mrArrow.getArrowWidth(1)));
        headStyle.setAlignment(ArrowEndingStyle.Alignment.BOTH);

        ArrowEnding head = new ArrowEnding(headPoint);
        head.setStyle(headStyle);

        Point tailPoint = CclPointConverter.INSTANCE.convert(mrArrow.getPoint(0));
        ArrowEnding tail = new ArrowEnding(tailPoint);

        Arrow.ArrowType type = getType(mrArrow.getType());
        return DefaultGraphicalElementFactory.INSTANCE.createArrow(reactionArrowIdGenerator.generateNextId(), head, tail, type);
    }

    private Arrow.ArrowType getType(int cclType) {
        // CCL type 2 maps to a double arrow, and every other value maps to a single arrow.
        if (cclType == 2) {
            return Arrow.ArrowType.DOUBLE;
        } else {
            return Arrow.ArrowType.SINGLE;
        }
    }
}
