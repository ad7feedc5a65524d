/*
 * Turns a Markush scaffold into a JSON object by handing it, with the shared extra-properties
 * container, to the exporter for its concrete kind, molecule or reaction, and returning that
 * exporter's result.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;

import java.util.Optional;

public class ScaffoldExporter implements JsonExporter<JsonObject> {

    private final MarkushScaffold scaffold;

    private final ExtraPropertiesContainer extraPropertiesContainer;

    ScaffoldExporter(MarkushScaffold scaffold, ExtraPropertiesContainer extraPropertiesContainer) {
        this.scaffold = scaffold;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonObject> toJson() {
        // Dispatch is by runtime type and the molecule check runs first, so an object matching
        // both types takes the molecule path; any other scaffold kind ends in an
        // IllegalStateException rather than an empty Optional.
        if (scaffold instanceof Molecule scaffoldMol) {
            return new MoleculeExporter(scaffoldMol, extraPropertiesContainer).toJson();
        } else if (scaffold instanceof Reaction scaffoldReaction) {
            return new ReactionExporter(scaffoldReaction, extraPropertiesContainer).toJson();
        } else {
            throw new IllegalStateException("Scaffold is neither an instance of Molecule nor of Reaction");
        }
    }
}
