/*
 * Writes a shape's fill settings directly into a JSON object supplied by the caller instead of
 * building a new one: toJson changes that parent object and always returns it. The background
 * colour and the radial gradient are each written only when set.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.graphical.WithFill;

import java.util.Optional;

public class FillExporter implements JsonExporter<JsonObject> {

    private final WithFill withFill;
    private final JsonObject parent;

    /**
     * No null checks: both arguments are used as given by toJson.
     */
    FillExporter(WithFill withFill, JsonObject parent) {
        this.withFill = withFill;
        this.parent = parent;
    }

    @Override
    public Optional<JsonObject> toJson() {
        exportBackground(parent);
        exportGradientFill(parent);
        return Optional.of(parent);
    }

    private void exportBackground(JsonObject json) {
        // The background key appears only when a fill colour is present.
        withFill.getFillColor().ifPresent(fillColor -> json.addProperty("background", fillColor));
    }

    private void exportGradientFill(JsonObject json) {
        // The gradient key is written only when a radial gradient is present and its exporter
        // returns a value.
        withFill.getRadialGradientFill()
                .flatMap(radialGradientFill -> new RadialGradientFillExporter(radialGradientFill).toJson())
                .ifPresent(gradientFill -> json.addProperty("radialGradientFill", gradientFill));
    }

}
