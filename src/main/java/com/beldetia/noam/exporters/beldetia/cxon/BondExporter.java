/*
 * Writes a bond as a JSON object with its id and type, the reference ids of its start and end
 * atoms, and then any extra properties and queries. It uses helpers from BondLikeExporter for
 * everything except the endpoints.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Optional;

/**
 * compared to other bondlike, bonds need to export startAtom and endAtom properties.
 */
class BondExporter extends BondLikeExporter<Bond> {

    BondExporter(Bond bond, ExtraProperties extraProperties) {
        super(bond, extraProperties);
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportIdAndTypeProperty(json);
        exportEndpoints(json);
        exportExtraPropertiesAndQueries(json);
        return Optional.of(json);
    }

    private void exportEndpoints(JsonObject json) {
        // Atoms are referenced by their reference ids rather than written inline.
        json.addProperty("startAtom", bond.getStart().getReferenceId())
            .addProperty("endAtom", bond.getEnd().getReferenceId());
    }

}
