/*
 * Lets a stream of JSON values or strings be gathered into a JsonArray with collect, keeping the
 * stream's encounter order.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import java.util.Collections;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

public class JsonArrayCollector<T> implements Collector<T, JsonArray, JsonArray> {

    @Override
    public Supplier<JsonArray> supplier() {
        return JsonArray::new;
    }

    @Override
    public BiConsumer<JsonArray, T> accumulator() {
        // Strings are wrapped as primitives by addValue; any other element type, including null,
        // throws IllegalArgumentException.
        return (jsonArray, t) -> {
            if (t instanceof JsonValue jv) {
                jsonArray.addValue(jv);
            } else if (t instanceof String s) {
                jsonArray.addValue(s);
            } else {
                throw new IllegalArgumentException();
            }
        };
    }

    @Override
    public BinaryOperator<JsonArray> combiner() {
        // Parallel partial results are merged into a new array, left part first, so element order
        // is kept.
        return (jsonArray, jsonArray2) -> {
            final var combined = new JsonArray();
            combined.jsonValues.addAll(jsonArray.jsonValues);
            combined.jsonValues.addAll(jsonArray2.jsonValues);
            return combined;
        };
    }

    @Override
    public Function<JsonArray, JsonArray> finisher() {
        return jsonArray -> jsonArray;
    }

    @Override
    public Set<Characteristics> characteristics() {
        // With no characteristics declared, the collector is treated as ordered and
        // non-concurrent, and the identity finisher is still invoked.
        return Collections.emptySet();
    }
}
