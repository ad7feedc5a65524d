/*
 * Serializes a Markush structure as a JSON object that is always present. The object holds the
 * structure's id, its scaffold exported by ScaffoldExporter, and an array of R-definitions
 * exported by RDefinitionExporter. Both exporters receive the same extra-properties container.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;

import java.util.Optional;
import java.util.stream.Stream;

class MarkushExporter implements JsonExporter<JsonObject> {
    private final MarkushStructure markush;
    private final ExtraPropertiesContainer extraPropertiesContainer;

    public MarkushExporter(final MarkushStructure markush, final ExtraPropertiesContainer extraPropertiesContainer) {
        this.markush = markush;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportId(json);
        exportScaffold(json);
        exportDefinitions(json);
        return Optional.of(json);
    }

    private void exportId(JsonObject json) {
        json.addProperty("id", markush.getReferenceId());
    }

    private void exportScaffold(JsonObject json) {
        // The "scaffold" key is omitted when ScaffoldExporter returns absent.
        new ScaffoldExporter(markush.getScaffold(), extraPropertiesContainer).toJson().ifPresent(scaffold -> json.addProperty("scaffold", scaffold));
    }

    private void exportDefinitions(JsonObject json) {
        // Names are sorted by natural String order, so the output does not depend on the order of
        // the name set. This order is lexicographic, so "R10" sorts before "R2". Definitions whose
        // export is absent are dropped, and the "definitions" key is written even when the array
        // is empty.
        Stream<JsonObject> definitions = markush.getRDefinitionNames().stream()
                .sorted(String::compareTo)
                .map(markush::getRDefinition)
                .map(rDefinition -> new RDefinitionExporter(rDefinition, extraPropertiesContainer).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get);
        json.addArray("definitions", definitions);
    }
}
