/*
 * Turns one electron into a JSON object holding its reference id, host atom id, type name,
 * optional extra properties and optional location; toJson always returns a present Optional.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Objects;
import java.util.Optional;

class ElectronExporter implements JsonExporter<JsonObject> {

    private final Electron electron;
    private final ExtraProperties extraProperties;

    ElectronExporter(Electron electron, ExtraProperties extraProperties) {
        // Both arguments are required: a null fails here with NullPointerException rather than
        // later in toJson.
        this.electron = Objects.requireNonNull(electron, "electron cannot be null");
        this.extraProperties = Objects.requireNonNull(extraProperties, "extra properties cannot be null");
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        // The type is written as its enum constant name.
        json.addProperty("id", electron.getReferenceId())
            .addProperty("hostAtom", electron.getHostAtom().getReferenceId())
            .addProperty("type", electron.getType().name());
        exportExtraProperties(json);
        // The location key is omitted when absent.
        electron.getLocation().ifPresent(location -> json.addProperty("location", location));
        return Optional.of(json);
    }

    private void exportExtraProperties(JsonObject electronJson) {
        // Empty extra properties produce no "properties" key.
        if (!extraProperties.isEmpty()) {
            new ExtraPropertyExporter(extraProperties).toJson()
                    .ifPresent(extraProps -> electronJson.addProperty("properties", extraProps));
        }
    }

}
