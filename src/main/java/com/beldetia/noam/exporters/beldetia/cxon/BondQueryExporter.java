/*
 * Writes a bond's query constraints, topology and reacting center type, as a JSON object. It
 * returns empty when neither is set.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.bondquery.BondQueries;
import com.beldetia.noam.model.bondquery.ReactingCenterType;

import java.util.Optional;

class BondQueryExporter implements JsonExporter<JsonObject> {

    private final BondQueries queries;

    BondQueryExporter(BondQueries queries) {
        this.queries = queries;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportTopology(json);
        exportReactingCenterType(json);
        // Returning empty rather than an empty object lets BondLikeExporter leave the query key
        // out.
        return json.isEmpty() ? Optional.empty()
                : Optional.of(json);
    }

    private void exportTopology(JsonObject json) {
        queries.getTopology().ifPresent(topology -> json.addProperty(
                "topology",
                topology.name()));
    }

    private void exportReactingCenterType(JsonObject json) {
        queries.getReactingCenterType().ifPresent(
                type -> json.addProperty(
                        "reactingCenter",
                        toName(type)));
    }

    /**
     * REACTING_CENTER is renamed to CENTER in the output. Every other type keeps its enum constant
     * name, so any constant is exported under its own name.
     */
    String toName(ReactingCenterType type) {
        return type == ReactingCenterType.REACTING_CENTER ? "CENTER" : type.name();
    }

}
