/*
 * Writes an atom's enhanced stereo data as a JSON object holding a nested enhanced object. When
 * the atom has none, it writes an empty object.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;

import java.util.Optional;

public class AtomStereoExporter implements JsonExporter<JsonObject> {

    private final Atom atom;

    public AtomStereoExporter(Atom atom) {
        this.atom = atom;
    }

    @Override
    public Optional<JsonObject> toJson() {
        final JsonObject json = new JsonObject();
        atom.getEnhancedStereo().ifPresent(enhStereo -> {
            json.addProperty("enhanced", getEnhancedStereoObject(enhStereo));
        });
        return Optional.of(json);
    }

    private JsonObject getEnhancedStereoObject(final EnhancedStereo enhancedStereo) {
        final JsonObject enhancedStereoObject = new JsonObject();
        final EnhancedStereoType type = enhancedStereo.getType();
        // Only non-absolute types carry a group number. For those types, a missing grouping id
        // throws IllegalArgumentException and aborts the whole export.
        if (!type.equals(EnhancedStereoType.ABSOLUTE)) {
            enhancedStereoObject.addProperty(
                    "group",
                    enhancedStereo.getGroupingId().orElseThrow(IllegalArgumentException::new).intValue());
        }
        // The type is written for every kind, including ABSOLUTE, which gets no group.
        enhancedStereoObject.addProperty("type", String.valueOf(type));
        return enhancedStereoObject;
    }

}
