/*
 * Exports a position-variation bond as an object holding its id and type, the reference ids of its
 * start atoms and end atoms as two arrays, and its extra properties and queries. The id/type step
 * and the extras step come from BondLikeExporter, and this class supplies only the two atom lists
 * between them. The result is always present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArrayCollector;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Optional;

class PositionVariationBondExporter extends BondLikeExporter<PositionVariationBond> {

    PositionVariationBondExporter(PositionVariationBond bond, ExtraProperties extraProperties) {
        super(bond, extraProperties);
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportIdAndTypeProperty(json);
        exportStartAtoms(json);
        exportEndAtoms(json);
        exportExtraPropertiesAndQueries(json);
        return Optional.of(json);
    }

    private void exportStartAtoms(JsonObject json) {
        // Atoms are written only by reference id, not as nested objects, and in the order the
        // bond's collection yields them.
        JsonArray startAtoms = bond.getStartAtoms().stream()
                .map(Referenceable::getReferenceId)
                .collect(new JsonArrayCollector<>());
        json.addArray("startAtoms", startAtoms);
    }

    private void exportEndAtoms(JsonObject json) {
        JsonArray endAtoms = bond.getEndAtoms().stream()
                .map(Referenceable::getReferenceId)
                .collect(new JsonArrayCollector<>());
        json.addArray("endAtoms", endAtoms);
    }

}
