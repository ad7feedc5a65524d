package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;
import com.beldetia.noam.tools.model.builders.PositionVariationBondBuilder;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondEndLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStartLocationCustomizer;

import java.util.List;
import java.util.Optional;

/**
 * {@code VariableAttachmentManager} is responsible to register position variation {@code BondBuilders} to a
 * {@code MoleculeBuilder} according to the variable attachments data extracted from CDXML documents.
 */
class VariableAttachmentManager extends AttachmentManager<VariableAttachment> {

    VariableAttachmentManager(MoleculeBuilder moleculeBuilder, List<VariableAttachment> attachments) {
        super(moleculeBuilder, attachments);
    }

    /**
     * A bond starting or ending at a variable attachment node becomes a position variation bond
     * whose side at that node holds the atoms the node refers to.
     */
    @Override
    void handleBondBuilder(BondBuilder builder) {
        Optional<VariableAttachment> startOpt = getAttachmentFor(builder.getStartAtomReferenceId());
        if (startOpt.isPresent()) {
            VariableAttachment attachment = startOpt.get();
            moleculeBuilder.add(new PositionVariationBondBuilder(builder, attachment.getNodeReferences(),
                    List.of(builder.getEndAtomReferenceId()),
                    attachment.getLocation() == null ? null : new BondStartLocationCustomizer(attachment.getLocation())));
            return;
        }
        getAttachmentFor(builder.getEndAtomReferenceId()).ifPresent(attachment ->
                moleculeBuilder.add(new PositionVariationBondBuilder(builder, List.of(builder.getStartAtomReferenceId()),
                        attachment.getNodeReferences(),
                        attachment.getLocation() == null ? null : new BondEndLocationCustomizer(attachment.getLocation()))));
    }
}
