/*
 * Turns an arrow ending style into JSON. Length, width and alignment are written only when set,
 * while type is always written, so the result is never empty and always present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;

import java.util.Optional;

public class ArrowEndingStyleExporter implements JsonExporter<JsonObject> {

    private final ArrowEndingStyle style;

    public ArrowEndingStyleExporter(ArrowEndingStyle style) {
        this.style = style;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject result = new JsonObject();

        style.getLength().ifPresent(length -> result.addProperty("length", length.doubleValue()));
        style.getWidth().ifPresent(width -> result.addProperty("width", width.doubleValue()));
        // getType is read directly rather than as an Optional, so every style must have a type; it
        // is written through toString.
        result.addProperty("type", style.getType().toString());
        style.getAlignment().ifPresent(alignment -> result.addProperty("alignment", alignment.toString()));

        return Optional.of(result);
    }

}
