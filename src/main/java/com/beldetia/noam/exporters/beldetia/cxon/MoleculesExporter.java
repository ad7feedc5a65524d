/*
 * Exports a list of molecules as a JSON array, using one MoleculeExporter per molecule in list
 * order and sharing a single extra-properties container. The result is always present, and an
 * empty list gives an empty array.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;

import java.util.List;
import java.util.Optional;

public class MoleculesExporter implements JsonExporter<JsonArray> {

    private final List<Molecule> molecules;
    private final ExtraPropertiesContainer extraPropertiesContainer;

    public MoleculesExporter(final List<Molecule> molecules, final ExtraPropertiesContainer extraPropertiesContainer) {
        this.molecules = molecules;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonArray> toJson() {
        JsonArray moleculesJson = new JsonArray();
        for (Molecule molecule : molecules) {
            // A molecule whose exporter returns empty is skipped, so the array can be shorter than
            // the list.
            new MoleculeExporter(molecule, extraPropertiesContainer).toJson().ifPresent(moleculesJson::addValue);
        }
        return Optional.of(moleculesJson);
    }

}
