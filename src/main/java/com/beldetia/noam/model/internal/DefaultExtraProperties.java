package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Extra properties kept in the order they were first added; adding an existing name replaces its value.
 */
class DefaultExtraProperties implements ExtraProperties {

    private final Map<String, String> properties = new LinkedHashMap<>();

    @Override
    public void add(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public Optional<String> get(String propertyName) {
        return Optional.ofNullable(properties.get(propertyName));
    }

    @Override
    public void remove(String propertyName) {
        properties.remove(propertyName);
    }

    @Override
    public boolean isEmpty() {
        return properties.isEmpty();
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        return Collections.unmodifiableMap(properties).entrySet();
    }
}
