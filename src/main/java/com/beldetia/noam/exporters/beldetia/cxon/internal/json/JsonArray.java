/*
 * Holds an ordered list of JSON values and prints them as a multi-line array through a
 * DocumentWriter, one element per line. Equality and hashing both work on the printed text, so two
 * arrays are equal exactly when they render identically.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.exporters.writers.StringBuilderDocumentWriter;

import java.util.ArrayList;
import java.util.List;

public class JsonArray implements JsonValue {

    /**
     * Package-visible so the collector and the one-line subclass can fill the list directly.
     */
    final List<JsonValue> jsonValues = new ArrayList<>();

    public JsonArray addValue(String value) {
        return addValue(new JsonPrimitive(value));
    }

    public JsonArray addValue(JsonValue value) {
        jsonValues.add(value);
        return this;
    }

    @Override
    public void print(final DocumentWriter writer) {
        writer.append("[");
        if (!jsonValues.isEmpty()) {
            writer.increaseIndentLevel();
            writer.appendLine("");
            jsonValues.get(0).print(writer);
            for (int i = 1; i < jsonValues.size(); i++) {
                writer.appendLine(",");
                jsonValues.get(i).print(writer);
            }
            writer.appendLine("");
            writer.decreaseIndentLevel();
        }
        writer.append("]");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof JsonArray that) {
            final var writerOfThis = new StringBuilderDocumentWriter();
            this.print(writerOfThis);
            final var writerOfThat = new StringBuilderDocumentWriter();
            that.print(writerOfThat);

            return writerOfThis.toString().equals(writerOfThat.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        final var writer = new StringBuilderDocumentWriter();
        this.print(writer);
        return writer.toString().hashCode();
    }

    public boolean isEmpty() {
        return jsonValues.isEmpty();
    }
}
