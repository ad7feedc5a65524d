/*
 * Exports a path. The superclass is given "PATH" and "line" and builds the shared
 * graphical-element object, then the points and a smoothing flag are added to that same object.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonProperty;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Path;

import java.util.Optional;

class PathExporter extends AbstractPlainGraphicalElementExporter<Path> {

    public PathExporter(final Path element, final ExtraProperties extraProperties) {
        super(element, extraProperties, "PATH", "line");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        // Points and the flag are added only if the superclass produced an object.
        jsonOpt.ifPresent(json -> {
            new PointsExporter(element.getPoints()).toJson().ifPresent(p -> json.addProperty("points", p));
            // The flag is written only when true; its absence means the path is not smoothened.
            if (element.isSmoothened()) {
                json.addProperty(new JsonProperty("smoothened", true));
            }
        });
        return jsonOpt;
    }

}
