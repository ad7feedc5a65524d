/*
 * Writes a decoded image as a self-closed "embeddedobject" element. It has an id mapped from the
 * image's reference id, an optional bounding box, and the image data under an attribute named
 * after the image type.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;

import java.util.List;

public class ImageExporter extends CdxmlExporterSupport implements Exporter {
    private final ImageDataDecoder decoder;

    ImageExporter(ImageDataDecoder decoder, CdxmlExporterContext context) {
        super(context);
        this.decoder = decoder;
    }

    @Override
    public void export() {
        beginEmbedded();
        appendId();
        appendBounds();
        appendContent();
        closeEmbedded();
    }

    private void beginEmbedded() {
        beginElement("embeddedobject");
    }

    protected void appendId() {
        appendAttributeWithSpace("id", getContext().getIdFor(decoder.getReferenceId()));
    }

    protected void appendBounds() {
        // With no bounds, the bounding box attribute is left out.
        decoder.getBounds().ifPresent(bounds ->
            appendBoundingBox(List.of(bounds.getTopLeft(), bounds.getBottomRight()))
        );
    }

    private void appendContent() {
        // The attribute name is the uppercase type, for example PNG, and its value is the
        // uppercase hex string.
        appendAttributeWithSpace(decoder.getImageType(), decoder.getHexified());
    }

    private void closeEmbedded() {
        selfCloseElement();
    }
}
