/*
 * Writes a graphical shadow as a JSON object holding only its horizontal and vertical offsets; the
 * result is always present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.graphical.Shadow;

import java.util.Optional;

class ShadowExporter implements JsonExporter<JsonObject> {

    private final Shadow shadow;

    ShadowExporter(Shadow shadow) {
        this.shadow = shadow;
    }

    @Override
    public Optional<JsonObject> toJson() {
        var json = new JsonObject();
        // Property order here is the printed order: offsetX first, then offsetY.
        json.addProperty("offsetX", shadow.offsetX())
            .addProperty("offsetY", shadow.offsetY());
        return Optional.of(json);
    }
}
