/*
 * Builds a JSON object as an ordered list of properties and prints it in the same multi-line style
 * as JsonArray. The add methods return the object itself so calls can be chained; they wrap
 * strings, numbers, booleans and colours as JSON primitives and turn points into nested objects
 * through PointExporter. Keys are not checked for duplicates: adding the same key twice keeps and
 * prints both.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import com.beldetia.noam.exporters.beldetia.cxon.PointExporter;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class JsonObject implements JsonValue {

    /**
     * Insertion order is print order.
     */
    private final List<JsonProperty> jsonProperties;

    public JsonObject() {
        jsonProperties = new ArrayList<>();
    }

    public JsonObject addProperty(final String key, final String value) {
        return addProperty(new JsonProperty(key, value));
    }

    public JsonObject addProperty(final String key, final int value) {
        return addProperty(new JsonProperty(key, new JsonPrimitive(value)));
    }

    public JsonObject addProperty(final String key, final double value) {
        return addProperty(new JsonProperty(key, new JsonPrimitive(value)));
    }

    public JsonObject addProperty(final String key, final boolean value) {
        return addProperty(new JsonProperty(key, new JsonPrimitive(value)));
    }

    public JsonObject addProperty(final String key, final Color color) {
        // Colours are stored as their hex string; a null color throws when toHexString is called.
        return addProperty(new JsonProperty(key, new JsonPrimitive(color.toHexString())));
    }

    public JsonObject addProperty(final String key, final JsonValue value) {
        return addProperty(new JsonProperty(key, value));
    }

    public JsonObject addProperty(final JsonProperty property) {
        jsonProperties.add(property);
        return this;
    }

    /**
     * Each list element is added as is; an empty list still writes the key with an empty array.
     */
    public <T extends JsonValue> JsonObject addArray(final String key, final List<T> arrayValues) {
        final var array = new JsonArray();

        for (final T value : arrayValues) {
            array.addValue(value);
        }

        jsonProperties.add(new JsonProperty(key, array));
        return this;
    }

    public <T extends JsonValue> JsonObject addArray(final String key, final Stream<T> stream) {
        final var array = new JsonArray();

        // The stream is consumed here, so the caller cannot reuse it.
        stream.forEach(array::addValue);

        jsonProperties.add(new JsonProperty(key, array));
        return this;
    }

    public JsonObject addArray(final String key, final JsonArray array) {
        jsonProperties.add(new JsonProperty(key, array));
        return this;
    }

    /**
     * Shorthand for a point stored under the location key.
     */
    public JsonObject addLocation(final Point location) {
        return addProperty("location", location);
    }

    /**
     * When PointExporter yields nothing, no property is added and the label is absent from the
     * output.
     */
    public JsonObject addProperty(final String locationLabel, final Point location) {
        new PointExporter(location).toJson()
                                   .ifPresent(json -> addProperty(locationLabel, json));
        return this;
    }

    /**
     * The other object's properties are appended after this one's; the property instances are
     * shared rather than copied, and repeated keys are kept.
     */
    public JsonObject appendJsonObject(final JsonObject jsonObject) {
        this.jsonProperties.addAll(jsonObject.jsonProperties);
        return this;
    }

    public boolean isEmpty() {
        return jsonProperties.isEmpty();
    }

    public int size() {
        return jsonProperties.size();
    }

    @Override
    public void print(final DocumentWriter writer) {
        writer.append("{");
        if (!isEmpty()) {
            writer.increaseIndentLevel();
            writer.appendLine("");
            jsonProperties.get(0).print(writer);
            for (int i = 1; i < jsonProperties.size(); i++) {
                writer.appendLine(",");
                jsonProperties.get(i).print(writer);
            }
            writer.appendLine("");
            writer.decreaseIndentLevel();
        }
        writer.append("}");
    }
}
