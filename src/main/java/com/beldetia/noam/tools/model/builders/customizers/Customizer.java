package com.beldetia.noam.tools.model.builders.customizers;

import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.display.CustomDisplayProperties;

/**
 * Customizes a {@link ModelElement}.
 *
 * @param <T> the type of the ModelElement the Customizer handles.
 */
public interface Customizer<T extends ModelElement> {

    /**
     * applies custom settings to the given subject base on the inner state of the Customizer via the given DisplayProperties.
     *
     * @param subject the subject to customize.
     * @param displayProperties the properties to Customizer defined.
     */
    void customize(T subject, CustomDisplayProperties displayProperties);
}
