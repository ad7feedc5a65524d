/*
 * Converts one electron flow into JSON holding its reference id, source and target reference ids,
 * type name, optional extra properties and an optional custom arrow. toJson always returns a
 * present Optional, and the arrow's arc parameters come from ArcParamsExporter.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Objects;
import java.util.Optional;

class ElectronFlowExporter implements JsonExporter<JsonObject> {

    private final ElectronFlow electronFlow;
    private final ExtraProperties extraProperties;

    ElectronFlowExporter(ElectronFlow electronFlow, ExtraProperties extraProperties) {
        this.electronFlow = Objects.requireNonNull(electronFlow, "electron flow cannot be null");
        // Null arguments fail here with NullPointerException, so toJson can use both fields
        // without checks.
        this.extraProperties = Objects.requireNonNull(extraProperties, "extra properties cannot be null");
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", electronFlow.getReferenceId())
            .addProperty("source", electronFlow.getSource().getReferenceId())
            .addProperty("target", electronFlow.getTarget().getReferenceId())
            .addProperty("type", electronFlow.getType().name());
        exportExtraProperties(json);
        // The arc is nested as customArrow.arc. The wrapper is added only when ArcParamsExporter
        // returns a value, so a flow whose custom arrow exports as empty gets no customArrow key
        // at all.
        getExportedCustomArrow().ifPresent(arcJson -> {
            JsonObject customArrow = new JsonObject();
            customArrow.addProperty("arc", arcJson);
            json.addProperty("customArrow", customArrow);
        });
        return Optional.of(json);
    }

    private void exportExtraProperties(JsonObject electronJson) {
        if (!extraProperties.isEmpty()) {
            new ExtraPropertyExporter(extraProperties).toJson()
                .ifPresent(extraProps -> electronJson.addProperty("properties", extraProps));
        }
    }

    private Optional<JsonObject> getExportedCustomArrow() {
        // flatMap merges two cases into one empty result: the flow has no custom arrow, or the arc
        // exporter produced nothing.
        return electronFlow.getCustomArrow()
            .flatMap(arrow -> new ArcParamsExporter(arrow).toJson());
    }

}
