package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class AbstractCustomizableBuilder<T extends ModelElement> extends AbstractReferenceableBuilder<T> {

    /**
     * Kept in insertion order; subclasses apply customizers in that order after the element is
     * built.
     */
    protected final List<Customizer<T>> customizers = new ArrayList<>();

    public AbstractCustomizableBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    /**
     * Adds a Customizer to be applied on the creation of the ModelElement
     *
     * @param customizer Customizer
     */
    public void addCustomizer(Customizer<T> customizer) {
        // Null is rejected here so that applying the list later never meets a null entry.
        Objects.requireNonNull(customizer, "Customizer cannot be null");
        customizers.add(customizer);
    }

    /**
     * Returns the list of the Customizers
     *
     * @return list of Customizer objects
     */
    public List<Customizer<T>> getCustomizers() {
        // Returns a copy, so changes to the returned list do not affect this builder.
        return new ArrayList<>(customizers);
    }

}
