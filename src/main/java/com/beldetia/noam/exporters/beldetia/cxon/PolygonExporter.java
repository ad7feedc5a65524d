/*
 * Exports a polygon. The superclass builds the common object from "POLYGON" and "border". If that
 * object is present, this class adds the vertex points, the fill colour under "background" when
 * one is set, and a radial gradient under "radialGradientFill" when one is set.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Polygon;

import java.util.Optional;

class PolygonExporter extends AbstractPlainGraphicalElementExporter<Polygon> {

    PolygonExporter(Polygon polygon, ExtraProperties extraProperties) {
        super(polygon, extraProperties, "POLYGON", "border");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        jsonOpt.ifPresent(json -> {
            exportPoints(json);
            exportBackground(json);
            exportFill(json);
        });
        return jsonOpt;
    }

    private void exportPoints(JsonObject json) {
        new PointsExporter(element.getPoints()).toJson().ifPresent(p -> json.addProperty("points", p));
    }

    private void exportBackground(JsonObject json) {
        // Omitted entirely when the polygon has no fill colour.
        element.getFillColor().ifPresent(fillColor -> json.addProperty("background", fillColor));
    }

    private void exportFill(JsonObject json) {
        getExportedGradientFill().ifPresent(fillJson -> json.addProperty("radialGradientFill", fillJson));
    }

    private Optional<JsonObject> getExportedGradientFill() {
        // flatMap drops the gradient both when none is set and when its exporter returns empty.
        return element.getRadialGradientFill().flatMap(fill -> new RadialGradientFillExporter(fill).toJson());
    }

}
