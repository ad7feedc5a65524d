/*
 * Maps each referenceable model object to its own set of extra properties, creating an empty set
 * the first time an object is requested. Lookup goes through the object's equals and hashCode as
 * the HashMap key.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * A default base implementation of ExtraPropertiesContainer.
 */
class DefaultExtraPropertiesContainer implements ExtraPropertiesContainer {

    private final Map<Referenceable, ExtraProperties> extraProperties;

    DefaultExtraPropertiesContainer() {
        this.extraProperties = new HashMap<>();
    }

    /**
     * Even a plain read creates and stores an empty property set for an object that has none yet,
     * because it goes through getExtraProperties.
     */
    @Override
    public Optional<String> get(Referenceable referencable, String key) {
        Objects.requireNonNull(referencable);
        return this.getExtraProperties(referencable).get(key);
    }

    @Override
    public ExtraProperties getExtraProperties(Referenceable object) {
        Objects.requireNonNull(object);
        // A null object is rejected before reaching computeIfAbsent, and repeated calls for an
        // equal object return the same stored instance.
        return this.extraProperties.computeIfAbsent(object, key -> new DefaultExtraProperties());
    }
}
