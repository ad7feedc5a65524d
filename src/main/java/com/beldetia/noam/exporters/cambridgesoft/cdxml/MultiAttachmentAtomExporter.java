/*
 * Writes the node that stands for all start atoms of a complex coordinate bond. The node has a
 * NodeType of "MultiAttachment", a position taken from the bond's custom start location, and an
 * Attachments list naming the start atoms. Its id derives from the MultiAttachment's reference id,
 * which MultiAttachmentBondExporter also uses as the bond's start.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;
import java.util.stream.Collectors;

class MultiAttachmentAtomExporter extends NodeExporter {

    private final MultiAttachment multiAttachment;

    MultiAttachmentAtomExporter(MultiAttachment multiAttachment, CdxmlExporterContext context) {
        super(context);
        this.multiAttachment = multiAttachment;
    }

    @Override
    protected String getReferenceId() {
        return multiAttachment.getReferenceId();
    }

    @Override
    protected Optional<String> getNodeType() {
        return Optional.of("MultiAttachment");
    }

    /**
     * Empty when the bond has no custom display properties or no start location, and then no
     * position attribute is written.
     */
    @Override
    protected Optional<Point> getLocation() {
        return getContext().getDocument().getCustomDisplayProperties()
                .getDisplayProperties(multiAttachment.getBond())
                .flatMap(CustomBondDisplayProperties::getStartLocation);
    }

    @Override
    protected Optional<String> getAttachments() {
        // Context ids of the start atoms, separated by spaces. The value is always present, so an
        // empty start atom list gives an empty Attachments attribute.
        final String attachments = multiAttachment.getBond().getStartAtoms().stream()
                .map(atom -> getContext().getIdFor(atom.getReferenceId()))
                .collect(Collectors.joining(" "));
        return Optional.of(attachments);
    }
}
