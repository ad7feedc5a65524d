/*
 * Writes a calculation box as a JSON object with its id, corner points, paragraphs, extra
 * properties, target reference ids and calculations. toJson runs one export step per key on the
 * same object. Points, paragraphs, target and calculations are always written, with points and
 * paragraphs falling back to an empty array. Properties is written only when extra properties
 * exist and their exporter returns something.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.OneLinerJsonArray;
import com.beldetia.noam.model.CalculationBox;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.List;
import java.util.Optional;

class CalculationBoxExporter implements JsonExporter<JsonObject> {

    private final CalculationBox calculationBox;
    private final ExtraProperties extraProperties;

    CalculationBoxExporter(CalculationBox calculationBox, ExtraProperties extraProperties) {
        this.calculationBox = calculationBox;
        this.extraProperties = extraProperties;
    }
    
    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", calculationBox.getReferenceId());
        exportBounds(json);
        exportSections(json);
        exportExtraProperties(json);
        exportTarget(json);
        exportCalculations(json);
        return Optional.of(json);
    }

    private void exportBounds(JsonObject json) {
        // BoundsExporter throws IllegalArgumentException for null bounds, so a box without bounds
        // fails the export.
        final Optional<JsonArray> optionalJsonArray = new BoundsExporter(calculationBox.getBounds()).toJson();
        json.addProperty("points", optionalJsonArray.orElse(new JsonArray()));
    }

    private void exportSections(JsonObject json) {
        final Optional<JsonArray> optionalJsonArray = new ParagraphsExporter(calculationBox.getParagraphs()).toJson();
        json.addProperty("paragraphs", optionalJsonArray.orElse(new JsonArray()));
    }

    private void exportExtraProperties(JsonObject json) {
        if (!extraProperties.isEmpty()) {
            new ExtraPropertyExporter(extraProperties)
                    .toJson()
                    .ifPresent(extraProps ->  json.addProperty("properties", extraProps));
        }
    }

    private void exportTarget(JsonObject json) {
        // toList gives an unmodifiable list whose ids keep the order of the target collection.
        final List<String> references = calculationBox.getTarget().stream()
                .map(Referenceable::getReferenceId)
                .toList();
        json.addProperty("target", new OneLinerJsonArray(references));
    }

    private void exportCalculations(JsonObject json) {
        final JsonArray jsonArray = new JsonArray();
        // Each calculation goes through CalculationExporter, and one that exports empty is left
        // out of the array.
        calculationBox.getCalculations().forEach(calculation ->
            new CalculationExporter(calculation).toJson().ifPresent(jsonArray::addValue));
        // The calculations key is present even when the box has no calculations, holding an empty
        // array.
        json.addProperty("calculations", jsonArray);
    }
}
