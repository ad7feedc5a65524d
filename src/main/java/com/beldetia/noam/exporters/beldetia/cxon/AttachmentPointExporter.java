/*
 * Writes an attachment point as a JSON object that pairs the reference id of its atom with the
 * order supplied by the caller.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.AttachmentPoint;

import java.util.Optional;

public class AttachmentPointExporter implements JsonExporter<JsonObject> {

    /**
     * The order comes from the caller rather than from the attachment point. Unboxing it in toJson
     * throws NullPointerException if it is null.
     */
    private final Integer order;
    private final AttachmentPoint attachmentPoint;

    public AttachmentPointExporter(Integer order, AttachmentPoint attachmentPoint) {
        this.order = order;
        this.attachmentPoint = attachmentPoint;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("atom", attachmentPoint.getAtom().getReferenceId())
            .addProperty("order", order.intValue());

        return Optional.of(json);
    }
}
