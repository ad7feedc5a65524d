/*
 * Exports a list of points as a JSON array in list order, handing each point to PointExporter. The
 * array is always returned, and it is empty for an empty list.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.model.geom.Point;

import java.util.List;
import java.util.Optional;

public class PointsExporter implements JsonExporter<JsonArray> {

    private final List<Point> points;

    public PointsExporter(final List<Point> points) {
        this.points = points;
    }

    @Override
    public Optional<JsonArray> toJson() {
        JsonArray jsonArray = new JsonArray();
        // A null element makes PointExporter throw IllegalArgumentException, which aborts the
        // whole export.
        points.forEach(point -> new PointExporter(point).toJson().ifPresent(jsonArray::addValue));
        return Optional.of(jsonArray);
    }

}
