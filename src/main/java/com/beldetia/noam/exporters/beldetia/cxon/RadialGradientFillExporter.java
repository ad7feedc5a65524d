/*
 * Exports a radial gradient fill as an object with its centre coordinates and a "colors" array.
 * Each colour stop becomes a small object pairing "color" with "stop", kept in the order the fill
 * supplies them. The result is always present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.graphical.ColorStop;
import com.beldetia.noam.model.graphical.RadialGradientFill;

import java.util.Optional;

public class RadialGradientFillExporter implements JsonExporter<JsonObject> {
    private final RadialGradientFill radialGradientFill;

    public RadialGradientFillExporter(final RadialGradientFill radialGradientFill) {
        this.radialGradientFill = radialGradientFill;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportCenterX(json);
        exportCenterY(json);
        exportColorStops(json);
        return Optional.of(json);
    }

    private void exportCenterX(JsonObject json) {
        json.addProperty("centerX", radialGradientFill.centerX());
    }

    private void exportCenterY(JsonObject json) {
        json.addProperty("centerY", radialGradientFill.centerY());
    }

    private void exportColorStops(JsonObject json) {
        JsonArray jsonArray = new JsonArray();
        // No stop is filtered; each one becomes exactly one array entry.
        radialGradientFill.colorStops().forEach(colorStop -> jsonArray.addValue(getColorStop(colorStop)));
        json.addProperty("colors", jsonArray);
    }

    private JsonObject getColorStop(ColorStop colorStop) {
        JsonObject json = new JsonObject();
        // addProperty returns the object itself, which allows the chained second call.
        json.addProperty("color", colorStop.color())
                .addProperty("stop", colorStop.stop());
        return json;
    }

}
