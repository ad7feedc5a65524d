/*
 * Converts a string-to-string property map into a JSON object, typing each value in turn:
 * case-insensitive "true" or "false" becomes a boolean, text that round-trips exactly as a finite
 * double becomes a number, and anything else stays a string. An empty map gives an empty Optional,
 * so callers can leave the key out.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonProperty;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Optional;

public class ExtraPropertyExporter implements JsonExporter<JsonObject> {

    private final ExtraProperties extraProperties;

    public ExtraPropertyExporter(ExtraProperties extraProperties) {
        // A null map is rejected here with IllegalArgumentException.
        if (extraProperties == null) {
            throw new IllegalArgumentException("extraProperties is null");
        }
        this.extraProperties = extraProperties;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        // The object allocated above is discarded when the map is empty.
        if (extraProperties.isEmpty()) {
            return Optional.empty();
        }
        extraProperties.entrySet().forEach(entry -> json.addProperty(createProperty(entry.getKey(), entry.getValue())));
        return Optional.of(json);
    }

    private JsonProperty createProperty(String key, String value) {
       // Boolean is tried first, then double, then plain string. Example: "TRUE" becomes true,
       // "2.5" becomes 2.5, and "hello" stays "hello".
       return parseAsBoolean(value).map(aBoolean -> new JsonProperty(key, aBoolean))
               .orElseGet(() -> parseAsDouble(value)
                       .map(aDouble -> new JsonProperty(key, aDouble))
                       .orElseGet(() -> new JsonProperty(key, value)));
    }

    private Optional<Boolean> parseAsBoolean(String value) {
        if ("true".equalsIgnoreCase(value)) {
            return Optional.of(true);
        } else if ("false".equalsIgnoreCase(value)) {
            return Optional.of(false);
        } else return Optional.empty();
    }

    /**
     * NaN and infinities parse as doubles but cannot be JSON numbers, so such values stay strings;
     * so do texts that the number would not give back as they are ("007", "1.10").
     */
    private Optional<Double> parseAsDouble(String value) {
        try {
            double number = Double.parseDouble(value);
            // Example of the round-trip check: "2" stays a string because String.valueOf(2.0)
            // gives "2.0", while "2.0" becomes a number; "1e3" stays a string because it prints
            // back as "1000.0".
            return Double.isFinite(number) && String.valueOf(number).equals(value)
                    ? Optional.of(number)
                    : Optional.empty();
        } catch (NumberFormatException nfe) {
            return Optional.empty();
        }
    }


}
