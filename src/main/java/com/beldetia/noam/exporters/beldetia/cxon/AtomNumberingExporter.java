/*
 * Turns an atom numbering display setting into a JSON object. The algorithm and visibility are
 * each written by enum constant name, and only when that value is set.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.display.AtomNumbering;

import java.util.Optional;

public class AtomNumberingExporter implements JsonExporter<JsonObject> {

    private final AtomNumbering atomNumbering;

    public AtomNumberingExporter(AtomNumbering atomNumbering) {
        this.atomNumbering = atomNumbering;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        atomNumbering.getAlgorithm().ifPresent(algorithm -> json.addProperty("algorithm", algorithm.name()));
        atomNumbering.getVisibility().ifPresent(visibility -> json.addProperty("visibility", visibility.name()));

        // The result is always present, even when neither value is set, so callers get an empty
        // object rather than no object.
        return Optional.of(json);
    }

}
