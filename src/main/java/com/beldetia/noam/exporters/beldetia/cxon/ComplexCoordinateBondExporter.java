/*
 * Turns one complex coordinate bond into a JSON object holding its reference id, the reference ids
 * of its start atoms as an array, and its single end atom's id. It then adds whatever the
 * inherited exportExtraPropertiesAndQueries writes. toJson always returns a present Optional.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArrayCollector;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Optional;

public class ComplexCoordinateBondExporter extends BondLikeExporter<ComplexCoordinateBond> {

    ComplexCoordinateBondExporter(ComplexCoordinateBond bond, ExtraProperties extraProperties) {
        super(bond, extraProperties);
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportId(json);
        exportStartAtoms(json);
        exportEndAtom(json);
        exportExtraPropertiesAndQueries(json);
        return Optional.of(json);
    }

    private void exportId(JsonObject json) {
        json.addProperty("id", bond.getReferenceId());
    }

    private void exportStartAtoms(JsonObject json) {
        // Each start atom becomes one array entry, in the order getStartAtoms streams them. The
        // startAtoms key is added even when that list is empty.
        JsonArray startAtoms = bond.getStartAtoms().stream()
            .map(Referenceable::getReferenceId)
            .collect(new JsonArrayCollector<>());
        json.addArray("startAtoms", startAtoms);
    }

    private void exportEndAtom(JsonObject json) {
        json.addProperty("endAtom", bond.getEndAtom().getReferenceId());
    }
}
