/*
 * Base for handling a molecule's attachment nodes; the molecule builder and the attachment list
 * are both required to be non-null. handleBondBuilders first calls removeAtomAndBondBuilders on
 * the molecule builder for every attachment atom, then hands each returned bond builder to the
 * subclass.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

abstract class AttachmentManager<T extends AttachmentNode> {

    protected final MoleculeBuilder moleculeBuilder;
    protected final List<T> attachments;

    AttachmentManager(MoleculeBuilder moleculeBuilder, List<T> attachments) {
        this.moleculeBuilder = Objects.requireNonNull(moleculeBuilder);
        this.attachments = Objects.requireNonNull(attachments);
    }

    void handleBondBuilders() {
        var bondBuilders = removeAtomAndBondBuilders();
        bondBuilders.forEach(this::handleBondBuilder);
    }

    abstract void handleBondBuilder(BondBuilder bondBuilder);

    /**
     * Each attachment atom id yields a collection from the molecule builder. These collections are
     * flattened, and only BondBuilder entries are kept, in attachment order.
     */
    protected List<BondBuilder> removeAtomAndBondBuilders() {
        return attachments.stream()
                .map(AttachmentNode::getAtomId)
                .map(moleculeBuilder::removeAtomAndBondBuilders)
                .flatMap(Collection::stream)
                .filter(BondBuilder.class::isInstance)
                .map(BondBuilder.class::cast)
                .toList();
    }

    /**
     * Matches by atom id: the first match wins if ids repeat, and an unknown id gives an empty
     * Optional.
     */
    protected Optional<T> getAttachmentFor(String referenceId) {
        return attachments.stream()
                .filter(attachment -> attachment.getAtomId()
                        .equals(referenceId))
                .findFirst();
    }

}
