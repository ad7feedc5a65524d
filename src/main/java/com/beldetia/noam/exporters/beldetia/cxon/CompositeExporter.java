/*
 * Serializes a composite graphical element into a JSON object: its id, a fixed shape tag, a
 * components array, optional lists of variable background and border ids, and optional extra
 * properties. Components are exported by passing each one to an ExporterGraphicalElementVisitor
 * built on the same extra-properties container, so nested elements look up their extra properties
 * the same way. toJson always returns a present Optional.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.OneLinerJsonArray;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.graphical.CompositeGraphicalElement;

import java.util.Optional;

class CompositeExporter implements JsonExporter<JsonObject> {

    private final CompositeGraphicalElement composite;
    private final ExtraPropertiesContainer extraPropertiesContainer;
    /**
     * Written verbatim as the shape value of every composite.
     */
    protected final String shapePropertyValue = "COMPOSITE";

    CompositeExporter(CompositeGraphicalElement composite, ExtraPropertiesContainer extraPropertiesContainer) {
        this.composite = composite;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", composite.getReferenceId());
        json.addProperty("shape", shapePropertyValue);
        exportComponents(json);
        exportVariableBackgrounds(json);
        exportVariableBorders(json);
        exportExtraProperties(json);
        return Optional.of(json);
    }

    private void exportComponents(JsonObject json) {
        // A fresh visitor on each call gathers the JSON produced for each dispatched component.
        // The array is read only after every component has been visited, so it covers the whole
        // list.
        ExporterGraphicalElementVisitor graphicalVisitor = new ExporterGraphicalElementVisitor(extraPropertiesContainer);
        composite.getComponents().forEach(graphicalVisitor::dispatchVisit);
        json.addArray("components", graphicalVisitor.getJsonArrayForGraphObjects());
    }

    private void exportVariableBackgrounds(JsonObject json) {
        // The key is left out entirely when there are no variable backgrounds; otherwise the ids
        // go into a OneLinerJsonArray. The borders export below follows the same rule.
        if (!composite.getVariableBackgroundElements().isEmpty()) {
            json.addArray("variableBackgrounds", new OneLinerJsonArray(composite.getVariableBackgroundElements().stream()
                .map(Referenceable::getReferenceId)));
        }
    }

    private void exportVariableBorders(JsonObject json) {
        if (!composite.getVariableBorderElements().isEmpty()) {
            json.addArray("variableBorders", new OneLinerJsonArray(composite.getVariableBorderElements().stream()
                .map(Referenceable::getReferenceId)));
        }
    }

    private void exportExtraProperties(JsonObject json) {
        ExtraProperties properties = extraPropertiesContainer.getExtraProperties(composite);
        // Empty extra properties are skipped before an exporter is built. Even a non-empty set
        // adds the properties key only when ExtraPropertyExporter returns a value.
        if (!properties.isEmpty()) {
            new ExtraPropertyExporter(properties)
                .toJson()
                .ifPresent(propertyJson -> json.addProperty("properties", propertyJson));
        }
    }
}
