/*
 * A JsonArray of string items that prints on a single line, with items separated by a comma and a
 * space and no indent change. It inherits the text-based equality of JsonArray, so its compact
 * printing takes part in equals and hashCode.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import com.beldetia.noam.exporters.writers.DocumentWriter;

import java.util.List;
import java.util.stream.Stream;

public class OneLinerJsonArray extends JsonArray {

    /**
     * Each constructor wraps every string as a primitive in the given order; the Stream variant
     * consumes the stream.
     */
    public OneLinerJsonArray(List<String> items) {
        items.forEach(item -> jsonValues.add(new JsonPrimitive(item)));
    }

    public OneLinerJsonArray(Stream<String> items) {
        items.forEach(item -> jsonValues.add(new JsonPrimitive(item)));
    }

    /**
     * Starts empty; items can still be added through the inherited addValue methods.
     */
    public OneLinerJsonArray() {
    }


    @Override
    public void print(DocumentWriter writer) {
        writer.append("[");
        if (!jsonValues.isEmpty()) {
            jsonValues.get(0).print(writer);
            for (int i = 1; i < jsonValues.size(); i++) {
                writer.append(", ");
                jsonValues.get(i).print(writer);
            }
        }
        writer.append("]");
    }
}
