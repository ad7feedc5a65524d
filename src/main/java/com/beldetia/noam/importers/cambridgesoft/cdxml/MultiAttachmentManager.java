/*
 * Matches each handled bond against the multi-attachments by the bond's start atom.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.ComplexCoordinateBondBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;

import java.util.List;
import java.util.Optional;

/**
 * {@code MultiAttachmentManager} is responsible to register {@code BondBuilders} to a {@code MoleculeBuilder}
 * according to the multiattachments data extracted from CDXML documents.
 */
class MultiAttachmentManager extends AttachmentManager<MultiAttachment> {

    MultiAttachmentManager(MoleculeBuilder moleculeBuilder, List<MultiAttachment> attachments) {
        super(moleculeBuilder, attachments);
    }

    /**
     * A bond whose start atom has no attachment is left as it is, and the end atom is never
     * checked. On a match, a ComplexCoordinateBondBuilder wrapping the bond is added; this method
     * does not itself remove the original.
     */
    @Override
    void handleBondBuilder(BondBuilder builder) {
        Optional<MultiAttachment> attachmentOpt = getAttachmentFor(builder.getStartAtomReferenceId());
        attachmentOpt.ifPresent(
                attachment -> {
                    ComplexCoordinateBondBuilder ccbBuilder = new ComplexCoordinateBondBuilder(builder,
                            attachment.getNodeReferences(), attachment.getLocation());
                    moleculeBuilder.add(ccbBuilder);
                }
        );
    }
}
