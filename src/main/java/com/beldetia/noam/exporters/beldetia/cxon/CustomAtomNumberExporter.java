/*
 * Converts a custom atom number into a small JSON object with its value and, when set, its
 * location. CustomAtomDisplayPropertiesExporter nests the result under atomNumbering.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.display.CustomAtomNumber;

import java.util.Optional;

class CustomAtomNumberExporter implements JsonExporter<JsonObject> {

    private final CustomAtomNumber customAtomNumber;

    CustomAtomNumberExporter(CustomAtomNumber customAtomNumber) {
        this.customAtomNumber = customAtomNumber;
    }

    @Override
    public Optional<JsonObject> toJson() {
        // A null number gives an empty Optional rather than an object without a value.
        if (customAtomNumber == null) {
            return Optional.empty();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", customAtomNumber.getValue());
        customAtomNumber.getLocation().ifPresent(location -> jsonObject.addProperty("location", location));
        return Optional.of(jsonObject);
    }
}
