/*
 * Exports an R-group definition as an object holding its name and, under "alternatives", the array
 * of alternative molecules that MoleculesExporter builds with the shared extra-properties
 * container. MoleculesExporter always returns an array, so "alternatives" is always written,
 * possibly empty.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.markush.RDefinition;

import java.util.Optional;

public class RDefinitionExporter implements JsonExporter<JsonObject> {

    private final RDefinition definition;
    private final ExtraPropertiesContainer extraPropertiesContainer;

    public RDefinitionExporter(final RDefinition definition, final ExtraPropertiesContainer extraPropertiesContainer) {
        this.definition = definition;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", definition.getName());
        new MoleculesExporter(definition.getAlternatives(), extraPropertiesContainer).toJson()
                .ifPresent(alt -> json.addProperty("alternatives", alt));
        return Optional.of(json);
    }

}
