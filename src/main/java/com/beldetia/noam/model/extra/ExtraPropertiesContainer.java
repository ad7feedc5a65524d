/*
 * Gives each Referenceable parent its own extra string properties, either one value by name or the
 * parent's whole property set.
 */
package com.beldetia.noam.model.extra;

import com.beldetia.noam.model.Referenceable;

import java.util.Optional;

public interface ExtraPropertiesContainer {
    Optional<String> get(Referenceable parentElement, String propertyName);

	ExtraProperties getExtraProperties(Referenceable parentElement);
}
