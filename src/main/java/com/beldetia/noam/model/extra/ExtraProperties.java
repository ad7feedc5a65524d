/*
 * Declares a store of extra string values keyed by name: add, look up as an Optional, remove, test
 * for emptiness and iterate the entries.
 */
package com.beldetia.noam.model.extra;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface ExtraProperties {

    void add(String name, String value);

    Optional<String> get(String propertyName);

    void remove(String propertyName);

    boolean isEmpty();

    Set<Map.Entry<String, String>> entrySet();
}
