package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.tools.model.builders.ReferenceableBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The finished builders of one CXON import, keyed by reference id; a later builder with the same
 * id replaces the earlier one.
 */
class BuildersStore {

    private final Map<String, ReferenceableBuilder<?>> builders = new HashMap<>();

    /**
     * Stores a finished builder.
     *
     * @param referenceId the reference id of the built element
     * @param builder the builder
     */
    void add(String referenceId, ReferenceableBuilder<?> builder) {
        builders.put(referenceId, builder);
    }
}
