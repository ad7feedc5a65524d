/*
 * Writes the synthetic node that stands for a multi-atom end of a variable attachment. Its id is
 * the record's id and its type is "VariableAttachment". Its location comes from the bond's custom
 * display properties, taking the start or end location according to the record's position. Its
 * attachments attribute lists the exported ids of the underlying atoms.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class VariableAttachmentAtomExporter extends NodeExporter {

    private final VariableAttachment.VariableAttachmentAtom atom;

    VariableAttachmentAtomExporter(VariableAttachment.VariableAttachmentAtom atom, CdxmlExporterContext context) {

        super(context);
        this.atom = atom;
    }

    @Override
    protected String getReferenceId() {
        return atom.id();
    }

    @Override
    protected Optional<Point> getLocation() {

        // Empty when the bond has no custom display properties or they hold no location for this
        // end.
        return getContext().getDocument().getCustomDisplayProperties()
                .getDisplayProperties(atom.bond())
                .flatMap(getLocation(atom));
    }

    @Override
    protected Optional<String> getNodeType() {
        return Optional.of("VariableAttachment");
    }

    @Override
    protected Optional<String> getAttachments() {

        // Each model id is mapped through the context to its exported id; for example, ids a1 and
        // a2 mapped to 5 and 6 give "5 6".
        String attachments = atom.atomIds().stream()
                .map(id -> getContext().getIdFor(id))
                .collect(Collectors.joining(" "));

        return Optional.of(attachments);
    }

    private static Function<CustomBondDisplayProperties, Optional<Point>> getLocation(VariableAttachment.VariableAttachmentAtom attachmentAtom) {

        return attachmentAtom.position() == VariableAttachment.AtomPosition.START
                ? CustomBondDisplayProperties::getStartLocation
                : CustomBondDisplayProperties::getEndLocation;
    }
}
