/*
 * Exports an arc as a graphical element with shape ARC and its stroke under line, then adds its
 * start and end points and its arc parameters.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonProperty;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;

import java.util.List;
import java.util.Optional;

class ArcExporter extends AbstractPlainGraphicalElementExporter<Arc> {

    public ArcExporter(Arc arc, ExtraProperties extraProperties) {
        super(arc, extraProperties, "ARC", "line");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        jsonOpt.ifPresent(json -> {
            // The two-element points list is built as start, then end, so readers take the first
            // entry as the start; the arc parameters follow it.
            exportPoints(json);
            exportArcParams(json);
        });
        return jsonOpt;
    }

    private void exportPoints(JsonObject json) {
        List<Point> points = List.of(
            element.getStart(),
            element.getEnd()
        );
        new PointsExporter(points)
            .toJson()
            .ifPresent(pointsJson -> json.addProperty("points", pointsJson));
    }

    protected void exportArcParams(JsonObject json) {
        // Arc parameters are required here: getArcParams is used directly, not through an Optional
        // as in ArrowExporter, so every arc gets an arc key.
        new ArcParamsExporter(element.getArcParams())
            .toJson()
            .ifPresent(arcParams -> json.addProperty(new JsonProperty("arc", arcParams)));
    }

}
