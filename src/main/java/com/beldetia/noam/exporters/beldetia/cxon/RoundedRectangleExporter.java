/*
 * Exports a rounded rectangle the way a plain rectangle is exported, passing "ROUNDED_RECTANGLE"
 * and "border" to the superclass and handling the fill with FillExporter. It then adds the corner
 * arc width and height.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.RoundedRectangle;

import java.util.Optional;

class RoundedRectangleExporter extends AbstractPlainGraphicalElementExporter<RoundedRectangle> {
    RoundedRectangleExporter(RoundedRectangle roundedRectangle, ExtraProperties extraProperties) {
        super(roundedRectangle, extraProperties, "ROUNDED_RECTANGLE", "border");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        jsonOpt.ifPresent(json -> {
            new FillExporter(element, json).toJson();
            // Both arc sizes are always written once the base object exists, after whatever
            // FillExporter added.
            json.addProperty("arcWidth", element.getArcWidth());
            json.addProperty("arcHeight", element.getArcHeight());
        });
        return jsonOpt;
    }
}
