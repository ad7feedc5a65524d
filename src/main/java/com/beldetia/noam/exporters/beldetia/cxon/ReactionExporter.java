/*
 * Exports a reaction as an object with its reference id, its direction as text, and three arrays:
 * reactants, agents and products. Each participant list goes through the same helper, which builds
 * a MoleculesExporter with the shared extra-properties container. Every molecule is therefore
 * exported in full inside the reaction rather than by reference. The result is always present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;

import java.util.List;
import java.util.Optional;

class ReactionExporter implements JsonExporter<JsonObject> {

    private final Reaction reaction;
    private final ExtraPropertiesContainer extraPropertiesContainer;

    ReactionExporter(Reaction reaction, ExtraPropertiesContainer extraPropertiesContainer) {
        this.reaction = reaction;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportId(json);
        exportDirection(json);
        exportReactants(json);
        exportAgents(json);
        exportProducts(json);
        return Optional.of(json);
    }

    private void exportId(JsonObject json) {
        json.addProperty("id", reaction.getReferenceId());
    }

    private void exportDirection(JsonObject json) {
        // Uses toString(), so the text is whatever the direction's type prints.
        json.addProperty("direction", reaction.getDirection().toString());
    }

    private void exportReactants(JsonObject json) {
        exportParticipants(reaction.getReactants()).ifPresent(reactants -> json.addProperty("reactants", reactants));
    }

    private void exportAgents(JsonObject json) {
        exportParticipants(reaction.getAgents()).ifPresent(agents -> json.addProperty("agents", agents));
    }

    private void exportProducts(JsonObject json) {
        exportParticipants(reaction.getProducts()).ifPresent(products -> json.addProperty("products", products));
    }

    /**
     * MoleculesExporter always returns an array, so all three keys are written even when a list is
     * empty.
     */
    private Optional<JsonArray> exportParticipants(List<Molecule> molecules) {
        return new MoleculesExporter(molecules, extraPropertiesContainer).toJson();
    }

}
