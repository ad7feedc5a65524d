/*
 * Wraps a reaction's display override as a JSON object holding the given id and, when
 * ArrowExporter produces one, the nested arrow JSON. toJson always returns a present Optional,
 * even if only the id was written.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Arrow;

import java.util.Optional;

class CustomReactionDisplayPropertiesExporter implements JsonExporter<JsonObject> {

    private final JsonObject propertiesJson = new JsonObject();
    private final String id;
    private final Arrow arrow;
    private final ExtraProperties extraProperties;

    CustomReactionDisplayPropertiesExporter(String id, Arrow arrow, ExtraProperties extraProperties) {
        this.id = id;
        this.arrow = arrow;
        this.extraProperties = extraProperties;
    }

    @Override
    public Optional<JsonObject> toJson() {
        propertiesJson.addProperty("id", id);
        // The extra properties go straight to ArrowExporter; this class never reads them itself.
        new ArrowExporter(arrow, extraProperties).toJson().ifPresent(json -> propertiesJson.addProperty("arrow", json));
        return Optional.of(propertiesJson);
    }
}
