/*
 * Pairs a key with a JSON value and prints them as the quoted key, a colon, a space, then the
 * value.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import com.beldetia.noam.exporters.writers.DocumentWriter;

public class JsonProperty implements JsonElement {

    private final String key;
    private final JsonValue value;

    public JsonProperty(String key, JsonValue value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A plain string is wrapped as a primitive; the Object overload wraps any other non-JsonValue
     * argument the same way.
     */
    public JsonProperty(String key, String value) {
        this.key = key;
        this.value = new JsonPrimitive(value);
    }

    public JsonProperty(String key, Object value) {
        this.key = key;
        this.value = new JsonPrimitive(value);
    }

    @Override
    public void print(final DocumentWriter writer) {
        writer.append("\"" + key + "\":");
        writer.appendSpace();
        value.print(writer);
    }
}
