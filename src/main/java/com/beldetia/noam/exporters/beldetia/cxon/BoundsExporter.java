/*
 * Writes a bounds rectangle as a JSON array of its four corner points, in the order top left, top
 * right, bottom right, bottom left.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.model.geom.Bounds;

import java.util.Optional;

public class BoundsExporter implements JsonExporter<JsonArray> {

    private final Bounds bounds;

    public BoundsExporter(Bounds bounds) {
        // Null is rejected at construction so that toJson can read the corners without checks.
        if (null == bounds) {
            throw new IllegalArgumentException("Bounds object cannot be exported, since 'bounds' is null");
        }
        this.bounds = bounds;
    }

    @Override
    public Optional<JsonArray> toJson() {
        JsonArray json = new JsonArray();
        // A corner whose point exporter returns empty is left out, so the array would hold fewer
        // than four entries and later corners would shift position.
        new PointExporter(bounds.getTopLeft()).toJson().ifPresent(json::addValue);
        new PointExporter(bounds.getTopRight()).toJson().ifPresent(json::addValue);
        new PointExporter(bounds.getBottomRight()).toJson().ifPresent(json::addValue);
        new PointExporter(bounds.getBottomLeft()).toJson().ifPresent(json::addValue);

        return Optional.of(json);
    }

}
