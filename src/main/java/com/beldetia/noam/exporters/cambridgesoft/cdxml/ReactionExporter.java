/*
 * Writes a reaction as a scheme element that holds a single self-closed step element. The step's
 * attributes list the fragment ids of the reactants, products and agents, taken from the map held
 * by ReactionExporterContext. They also list pairs of reactant and product atom ids that share an
 * atom map number, and the id of a reaction arrow found in the document's custom display
 * properties. The scheme and step ids come from getNextId, while atoms and the arrow are looked up
 * by reference id.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.display.CustomReactionDisplayProperties;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

class ReactionExporter extends CdxmlExporterSupport implements Exporter {

    private final Reaction reaction;

    /**
     * The reaction is read from the context only here, so setReaction must be called on the
     * context before this exporter is created.
     */
    ReactionExporter(ReactionExporterContext context) {
        super(context);
        reaction = context.getReaction();
    }

    @Override
    public void export() {
        beginElement("scheme");
        appendAttributeWithSpace("id", getContext().getNextId());
        // A reaction with no reactants, products or agents becomes a self-closed scheme with no
        // step.
        if (reaction.getReactants().isEmpty() && reaction.getProducts().isEmpty() && reaction.getAgents().isEmpty()) {
            selfCloseElement();
            return;
        }
        endElement();
        increaseIndentLevel();
        appendSchemeChildren();
        decreaseIndentLevel();
        closeElement();
    }

    private void appendSchemeChildren() {
        beginElement("step");
        appendAttributeWithSpace("id", getContext().getNextId());
        getFragmentIdsOf(reaction.getReactants()).ifPresent(reactantIds ->
                appendAttributeWithSpace("ReactionStepReactants", reactantIds));
        getFragmentIdsOf(reaction.getProducts()).ifPresent(productIds ->
                appendAttributeWithSpace("ReactionStepProducts", productIds));
        getFragmentIdsOf(reaction.getAgents()).ifPresent(agentIds ->
                appendAttributeWithSpace("ReactionStepObjectsAboveArrow", agentIds));
        getStepAtomMappings().ifPresent(atomMapping ->
                appendAttributeWithSpace("ReactionStepAtomMap", atomMapping));
        // Nothing is written when the reaction has no custom display properties or they hold no
        // arrow.
        getContext().getDocument().getCustomDisplayProperties().getDisplayProperties(reaction)
                .flatMap(CustomReactionDisplayProperties::getReactionArrow)
                .ifPresent(arrow -> {
                    String id = getContext().getIdFor(arrow.getReferenceId());
                    appendAttributeWithSpace("ReactionStepArrows", id);
                });
        selfCloseElement();
    }

    /**
     * Returns empty for an empty list, so the attribute is left out; otherwise the fragment ids
     * are joined by single spaces in list order, e.g. ids 5 and 9 give "5 9".
     */
    private Optional<String> getFragmentIdsOf(List<Molecule> molecules) {
        if (molecules.isEmpty()) {
            return Optional.empty();
        }
        Map<Molecule, String> fragmentIds = ((ReactionExporterContext) getContext()).getFragmentIds();
        return Optional.of(molecules.stream()
                .map(fragmentIds::get)
                .collect(Collectors.joining(" ")));
    }

    /**
     * Returns atom map between reactants and products
     */
    private Optional<String> getStepAtomMappings() {
        Map<Integer, Atom> reactantsAtomMap = getMappedAtoms(reaction.getReactants());
        Map<Integer, Atom> productsAtomMap = getMappedAtoms(reaction.getProducts());

        LinkedList<String> mappedAtoms = new LinkedList<>();
        // Only map numbers present on both sides are written, in ascending order, each as the
        // reactant atom id followed by the product atom id; e.g. reactant maps 2 and 1 with
        // product map 1 give just the pair for map 1.
        reactantsAtomMap.keySet().stream().sorted()
                .filter(map -> productsAtomMap.containsKey(map))
                .forEach(map -> {
                    mappedAtoms.add(getContext().getIdFor(reactantsAtomMap.get(map).getReferenceId()));
                    mappedAtoms.add(getContext().getIdFor(productsAtomMap.get(map).getReferenceId()));
                });

        if (mappedAtoms.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(mappedAtoms.stream().collect(Collectors.joining(" ")));
    }

    /**
     * Returns the atoms with atom map numbers, identified by atom map number
     */
    private Map<Integer, Atom> getMappedAtoms(List<Molecule> molecules) {
        // Merges the per-molecule maps; Collectors.toMap throws IllegalStateException if two
        // molecules on the same side reuse an atom map number.
        return molecules.stream()
                .map(this::getMappedAtoms)
                .flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Returns the atoms with atom map numbers, identified by atom map number
     */
    private Map<Integer, Atom> getMappedAtoms(Molecule molecule) {
        Map<Integer, Atom> mappings = new HashMap<>();
        // Within one molecule a repeated map number keeps the last atom visited, because
        // HashMap.put replaces the earlier entry.
        molecule.getAtoms()
                .filter(atom -> atom.getAtomMap().isPresent())
                .forEach(atom -> mappings.put(atom.getAtomMap().get(), atom));
        return mappings;
    }
}
