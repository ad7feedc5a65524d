/*
 * Writes one calculation as a JSON object holding its source details, when a source is set, and
 * its results.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonProperty;
import com.beldetia.noam.model.Calculation;

import java.util.Optional;

class CalculationExporter implements JsonExporter<JsonObject> {

    private final Calculation calculation;

    CalculationExporter(Calculation calculation) {
        this.calculation = calculation;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportCalculationSource(json);
        exportResult(json);
        return Optional.of(json);
    }

    private void exportCalculationSource(JsonObject json) {
        // Each of name, endpoint and version is written only if present. The endpoint goes under
        // the key uri.
        calculation.getSource().ifPresent(calculationSource -> {
            calculationSource.getName().ifPresent(name -> json.addProperty("name", name));
            calculationSource.getEndPoint().ifPresent(endPoint -> json.addProperty("uri", endPoint));
            calculationSource.getVersion().ifPresent(version -> json.addProperty("version", version));
        });
    }

    private void exportResult(JsonObject json) {
        // The cast to Object makes overload resolution pick a JsonProperty constructor that
        // accepts Object, whatever the declared type of the results is.
        final JsonProperty property = new JsonProperty("results", (Object) calculation.getResults());
        json.addProperty(property);
    }
}
