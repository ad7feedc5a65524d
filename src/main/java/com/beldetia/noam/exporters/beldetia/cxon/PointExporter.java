/*
 * Exports one point as a JSON object with its x, y and z coordinates; the result is always
 * present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

public class PointExporter implements JsonExporter<JsonObject> {

    private final Point point;

    public PointExporter(final Point point) {
        // Null is rejected at construction, so toJson never needs a check; a points list that
        // holds null therefore fails here.
        if (null == point) {
            throw new IllegalArgumentException("Point is null.");
        }
        this.point = point;
    }

    @Override
    public Optional<JsonObject> toJson() {
        return Optional.of(new JsonObject()
                .addProperty("x", point.getX())
                .addProperty("y", point.getY())
                .addProperty("z", point.getZ()));
    }

}
