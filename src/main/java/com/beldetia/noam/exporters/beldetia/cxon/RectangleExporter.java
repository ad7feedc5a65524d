/*
 * Exports a rectangle. The superclass builds the common object from "RECTANGLE" and "border", then
 * FillExporter is given the element and that same object.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Rectangle;

import java.util.Optional;

class RectangleExporter extends AbstractPlainGraphicalElementExporter<Rectangle> {
    RectangleExporter(Rectangle rectangle, ExtraProperties extraProperties) {
        super(rectangle, extraProperties, "RECTANGLE", "border");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        jsonOpt.ifPresent(json -> {
            // FillExporter receives json itself, so anything it adds lands there; its return value
            // is not used.
            new FillExporter(element, json).toJson();
        });
        return jsonOpt;
    }
}
