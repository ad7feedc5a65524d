/*
 * Writes a reaction element containing, in this order, an optional arrow, then reactant, agent and
 * product lists, each holding one molecule element per component written by MoleculeExporter with
 * the shared context. Empty lists and a missing arrow are left out entirely rather than written as
 * empty elements. Nesting is kept by raising the indent level after each opening tag and lowering
 * it before the matching close.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.display.CustomReactionDisplayProperties;
import com.beldetia.noam.model.graphical.Arrow;

import java.util.List;
import java.util.Optional;

final class ReactionExporter extends MrvExporterSupport {
    private final Reaction reaction;
    private final MrvExporterContext context;

    ReactionExporter(Reaction reaction, MrvExporterContext context) {
        super(context.getWriter());
        this.reaction = reaction;
        this.context = context;
    }

    @Override
    public void export() {
        this.beginElement("reaction");
        this.endElement();
        this.increaseIndentLevel();

        this.appendReactionArrow();
        this.appendReactants();
        this.appendAgents();
        this.appendProducts();
        this.decreaseIndentLevel();
        this.closeElement();
    }

    private void appendReactionArrow() {
        // The arrow comes only from the custom reaction display properties; without them no arrow
        // element is written.
        Optional<Arrow> crdp = context.getCustomDisplayProperties()
            .getDisplayProperties(reaction)
            .flatMap(CustomReactionDisplayProperties::getReactionArrow);
        if (crdp.isEmpty()) {
            return;
        }
        this.beginElement("arrow");
        Arrow arrow = crdp.get();
        this.appendAttributeWithSpace("type", getReactionArrowType(arrow));
        // Coordinates go through the double overload, so each is written with four decimals.
        this.appendAttributeWithSpace("x1", arrow.getTail().getLocation().getX());
        this.appendAttributeWithSpace("y1", arrow.getTail().getLocation().getY());
        this.appendAttributeWithSpace("x2", arrow.getHead().getLocation().getX());
        this.appendAttributeWithSpace("y2", arrow.getHead().getLocation().getY());
        this.selfCloseElement();
    }

    private String getReactionArrowType(Arrow arrow) {
        // A double arrow whose head and tail styles are equal becomes EQUILIBRIUM; any other
        // double arrow with a styled tail falls through to DEFAULT.
        if (arrow.getArrowType() == Arrow.ArrowType.DOUBLE) {
            // Checked before the equality test, so a double arrow with no style at either end is
            // RETROSYNTHETIC, not EQUILIBRIUM.
            if (arrow.getTail().getStyle().isEmpty()) {
                return "RETROSYNTHETIC";
            }
            if (arrow.getHead().getStyle().equals(arrow.getTail().getStyle())) {
                return "EQUILIBRIUM";
            }
        } else if (arrow.getHead().getStyle().isPresent() && arrow.getHead().getStyle().equals(arrow.getTail().getStyle())) {
            return "RESONANCE";
        }
        return "DEFAULT";
    }

    private void appendReactants() {
        if (reaction.getReactants().isEmpty()) {
            return;
        }
        this.beginElement("reactantList");
        this.endElement();
        this.increaseIndentLevel();
        this.appendComponents(reaction.getReactants());
        this.decreaseIndentLevel();
        this.closeElement();
    }

    private void appendAgents() {
        if (reaction.getAgents().isEmpty()) {
            return;
        }
        this.beginElement("agentList");
        this.endElement();
        this.increaseIndentLevel();
        this.appendComponents(reaction.getAgents());
        this.decreaseIndentLevel();
        this.closeElement();
    }

    private void appendProducts() {
        if (reaction.getProducts().isEmpty()) {
            return;
        }
        this.beginElement("productList");
        this.endElement();
        this.increaseIndentLevel();
        this.appendComponents(reaction.getProducts());
        this.decreaseIndentLevel();
        this.closeElement();
    }

    private void appendComponents(List<Molecule> components) {
        for (Molecule molecule : components) {
            // Each molecule gets a fresh MoleculeExporter sharing this context and is written in
            // list order.
            MoleculeExporter moleculeExporter = new MoleculeExporter(molecule, context);
            moleculeExporter.export();
        }
    }

}
