/*
 * Builds one abbreviation group from CDXML data. The data is a node atom that stands for the
 * abbreviation in the outer molecule, auxiliary atoms, and internal bonds that link each auxiliary
 * atom to an attachment atom. Setters and add methods gather these pieces during parsing. Then
 * finalizeBuilder, run by GroupBuilderManager, moves the node atom's crossing bonds onto the
 * attachment atoms, removes the node and auxiliary atoms, and adds attachment-point and location
 * configurators. The molecule builder, node atom and text box must be set before finalizeBuilder,
 * which dereferences them.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.tools.model.builders.AbstractReferenceableBuilder;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;
import com.beldetia.noam.tools.model.builders.TextBoxBuilder;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.AttachmentPointConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.GroupLocationConfigurator;
import com.beldetia.noam.tools.model.builders.customizers.group.ContractGroupCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.GroupLabelCustomizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

class GroupBuildingSupport {

    private final CdxmlBuilderContext context;
    private AtomBuilder groupNodeBuilder;
    private final CdxmlGroupBuilder groupBuilder;
    private MoleculeBuilder moleculeBuilder;
    /**
     * A TreeMap keyed by connection position, so values() iterate in that order; without a
     * connection order the keys are 0, 1, 2 in arrival order.
     */
    private final Map<Integer, AtomBuilder> auxAtomBuilders = new TreeMap<>();
    private List<String> orderedAuxAtomIds;
    private List<String> orderedCrossingBondIds;
    private final List<BondBuilder> bondBuilders = new ArrayList<>(2);
    private TextBoxBuilder textBoxBuilder;

    GroupBuildingSupport(CdxmlBuilderContext context) {
        this.context = context;
        groupBuilder = create();
        groupBuilder.addCustomizer(new ContractGroupCustomizer(true));
    }

    void setTextBoxBuilder(TextBoxBuilder textBoxBuilder) {
        this.textBoxBuilder = textBoxBuilder;
        textBoxBuilder.setBounds(new Bounds());
    }

    /**
     * Only the first id sticks; updateGroupId overwrites unconditionally.
     */
    void setGroupId(String id) {
        if (groupBuilder.getReferenceId() == null) {
            groupBuilder.setReferenceId(id);
        }
    }

    void updateGroupId(String id) {
        groupBuilder.setReferenceId(id);
    }

    String getGroupId() {
        return groupBuilder.getReferenceId();
    }

    void setGroupNodeBuilder(AtomBuilder atomBuilder) {
        groupNodeBuilder = atomBuilder;
    }

    boolean isGroupNodeBuilder(AtomBuilder atomBuilder) {
        return groupNodeBuilder == atomBuilder;
    }

    /**
     * With a connection order set, the atom is keyed by its position in that list: for order [a5,
     * a2], adding a2 first puts it at key 1. An id absent from the order throws.
     * setConnectionOrder therefore has to come before this call to affect the keys.
     */
    void addAuxAtomBuilder(AtomBuilder auxAtomBuilder) {
        Objects.requireNonNull(auxAtomBuilder);
        if (orderedAuxAtomIds == null) {
            auxAtomBuilders.put(auxAtomBuilders.size(), auxAtomBuilder);
        } else {
            int idx = orderedAuxAtomIds.indexOf(auxAtomBuilder.getReferenceId());
            if (idx == -1) {
                throw new IllegalArgumentException("Connection order info inconsistent with auxiliary atom node definition");
            }
            auxAtomBuilders.put(idx, auxAtomBuilder);
        }
    }

    void addAtomReferenceId(AtomBuilder atomBuilder) {
        groupBuilder.addAtomReferenceId(atomBuilder.getReferenceId());
        // The atom records the group id current at this call.
        atomBuilder.setGroupReference(getGroupId());
    }

    void addBondBuilder(BondBuilder bondBuilder) {
        bondBuilders.add(bondBuilder);
    }

    CdxmlGroupBuilder getBuilder() {
        return groupBuilder;
    }

    void setMoleculeBuilder(MoleculeBuilder moleculeBuilder) {
        this.moleculeBuilder = moleculeBuilder;
    }

    /**
     * An empty list is ignored and leaves any earlier order in place; a non-empty list is copied.
     */
    void setConnectionOrder(List<String> auxAtomIds) {
        Objects.requireNonNull(auxAtomIds, "Connectin order info cannot be null");
        if (auxAtomIds.isEmpty()) {
            return;
        }
        orderedAuxAtomIds = new ArrayList<>(auxAtomIds);
    }

    void setBondOrdering(List<String> bondIds) {
        Objects.requireNonNull(bondIds, "Bond order info cannot be null");
        if (bondIds.isEmpty()) {
            return;
        }
        orderedCrossingBondIds = new ArrayList<>(bondIds);
    }

    private CdxmlGroupBuilder create() {
        CdxmlGroupBuilder builder = new CdxmlGroupBuilder(context);
        builder.toggleAddAllBondsBetweenAtoms();
        return builder;
    }

    /**
     * The crossing bonds are taken out of the molecule before the node atom and its bonds are
     * removed, and they are added back only after their node end is rewired. Example: node N with
     * bonds X-N and N-Y, and auxiliary atoms a1 and a2 bonded internally to c1 and c2. The bonds
     * become X-c1 and c2-Y, and c1 and c2 become attachment points 1 and 2.
     */
    void finalizeBuilder() {
        finalizeLabelAndName();
        checkAuxAtomInfo();
        List<String> attachmentIds = getAttachmentIds();
        List<BondBuilder> crossingBondBuilders = moleculeBuilder.removeBondBuilderFor(groupNodeBuilder);
        // Fewer crossing bonds than attachment points is allowed, while more throws.
        if (crossingBondBuilders.size() > attachmentIds.size()) {
            throw new IllegalStateException("More crossing bonds exist than attachment points");
        }
        modifyCrossingBondBuilders(crossingBondBuilders);
        moleculeBuilder.removeAtomAndBondBuilders(groupNodeBuilder.getReferenceId());
        removeAuxBuilders();
        crossingBondBuilders.forEach(moleculeBuilder::add);
        configureAttachmentPoints(attachmentIds);
        groupNodeBuilder.getLocationOptionally()
                .ifPresent(
                        l -> groupBuilder.addAbbreviationConfigurator(new GroupLocationConfigurator(l))
                );
    }

    /**
     * The name is the whole textual content of the box, and the group type is fixed to
     * "abbreviation"; the label customizer is added only when the box has a paragraph.
     */
    private void finalizeLabelAndName() {
        TextBox textBox = textBoxBuilder.build();
        String name = textBox.getTextualContent();
        groupBuilder.setName(name);
        groupBuilder.setType("abbreviation");
        // the formatted label is taken from the first paragraph only
        GroupLabelCustomizer groupLabelCustomizer = new GroupLabelCustomizer();
        if (!textBox.getParagraphs().isEmpty()) {
            groupLabelCustomizer.setFormattedLabel(textBox.getParagraphs().get(0).getTexts());
            groupBuilder.addCustomizer(groupLabelCustomizer);
        }
    }

    private void checkAuxAtomInfo() {
        // Without an explicit order, the order is taken from the map's key order, which is the
        // order of addition.
        if (orderedAuxAtomIds == null) {
            orderedAuxAtomIds = auxAtomBuilders.values()
                    .stream()
                    .map(AbstractReferenceableBuilder::getReferenceId)
                    .toList();
            return;
        }
        auxAtomBuilders.values()
                .stream()
                .map(AbstractReferenceableBuilder::getReferenceId)
                .filter(referenceId -> !orderedAuxAtomIds.contains(referenceId))
                .forEach(id -> orderedAuxAtomIds.remove(id));
    }

    /**
     * Maps each auxiliary atom, in order, to the atom at the other end of its internal bond.
     */
    private List<String> getAttachmentIds() {
        return orderedAuxAtomIds.stream()
                .map(this::getAttachmentPointId)
                .toList();
    }

    private String getAttachmentPointId(String auxAtomId) {
        return findOppositeEndpoint(auxAtomId);
    }

    /**
     * Each auxiliary atom loses its molecule entry, its bonds and its reference in the group.
     */
    void removeAuxBuilders() {
        auxAtomBuilders.values()
                .forEach(
                        b -> {
                            moleculeBuilder.removeAtomBuilderIf(atomBuilder -> atomBuilder == b);
                            moleculeBuilder.removeBondBuilderFor(b);
                            groupBuilder.removeAtomReferenceId(b.getReferenceId());
                        }
                );
    }

    private void modifyCrossingBondBuilders(List<BondBuilder> crossingBondBuilders) {
        for (int i = 0; i < crossingBondBuilders.size(); i++) {
            BondBuilder crossingBondBuilder = crossingBondBuilders.get(i);
            // The i-th crossing bond pairs with the auxiliary atom at key i.
            String auxId = auxAtomBuilders.get(i).getReferenceId();
            String apId = findOppositeEndpoint(auxId);
            crossingBondBuilder.replaceEndId(groupNodeBuilder.getReferenceId(), apId);
        }
    }

    /**
     * Uses the first internal bond that has this endpoint, and throws when none does.
     */
    private String findOppositeEndpoint(String endPoint) {
        return bondBuilders.stream()
                .map(bb -> bb.getOtherEndId(endPoint))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No bond has an endpoint with id: " + endPoint));
    }

    private void configureAttachmentPoints(List<String> attachmentIds) {
        AtomicInteger order = new AtomicInteger();
        attachmentIds.forEach(
                apId -> {
                    AttachmentPointConfigurator apConfigurator = new AttachmentPointConfigurator(context);
                    apConfigurator.setAtomReferenceId(apId);
                    // Attachment point orders start at 1.
                    apConfigurator.setOrder(order.incrementAndGet());
                    groupBuilder.addAbbreviationConfigurator(apConfigurator);
                }
        );
    }
}
