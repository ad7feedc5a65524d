/*
 * Converts arc parameters into a JSON object with both radii, the x-axis rotation and the two
 * flags; the result is always present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.geom.ArcParams;

import java.util.Optional;

class ArcParamsExporter implements JsonExporter<JsonObject> {

    private final ArcParams params;

    ArcParamsExporter(ArcParams params) {
        this.params = params;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject obj = new JsonObject();

        obj.addProperty("rx", params.getRx());
        obj.addProperty("ry", params.getRy());
        obj.addProperty("xAxisRotation", params.getXAxisRotation());
        // Both flags are written as the enum constant's ordinal, so reordering the constants in
        // those enums changes the exported numbers.
        obj.addProperty("largeArcFlag", params.getLargeArc().ordinal());
        obj.addProperty("sweepFlag", params.getSweep().ordinal());

        return Optional.of(obj);
    }

}
