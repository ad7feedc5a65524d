/*
 * Holds the state that a set of builders shares while filling one ChemicalDocument. Each context
 * creates its own storage, where built elements are registered and later found by reference id,
 * along with one element value provider and one customization manager. Display properties are not
 * kept here and are read from the document on every call. Builders reach all of this through the
 * BuilderContext passed to their constructors. Element lookups go straight to the storage that
 * builders write into when they build.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;
import com.beldetia.noam.tools.model.builders.storage.DefaultBuilderStorage;

import java.util.Objects;
import java.util.Optional;

/**
 * Base BuilderContext implementation bound to a ChemicalDocument.
 */
public abstract class AbstractBuilderContext implements BuilderContext {

    protected final ChemicalDocument document;
    /**
     * A new storage is made for each context, so reference ids resolve only among elements built
     * with this context.
     */
    protected final BuilderStorage storage = new DefaultBuilderStorage();

    private final ElementEnumValueProvider elementEnumValueProvider;
    private final CustomizationManager customizationManager = new CustomizationManager();

    /**
     * Creates AbstractBuilderContext instance bound to specified ChemicalDocument.
     *
     * @param document ChemicalDocument to be updated.
     */
    public AbstractBuilderContext(ChemicalDocument document) {
        // Rejected here with a NullPointerException, because the display property getters
        // dereference the document on every call.
        Objects.requireNonNull(document, "Document cannot be null");
        this.document = document;
        this.elementEnumValueProvider = new ElementEnumValueProvider();
    }

    @Override
    public ChemicalDocument getDocument() {
        return document;
    }

    @Override
    public BuilderStorage getStorage() {
        return storage;
    }

    @Override
    public ElementEnumValueProvider getElementEnumValueProvider() {
        return elementEnumValueProvider;
    }

    @Override
    public HomologyDialectSupport getHomologyDialectSupport() {
        // A new instance is returned on every call, so no state carries over between callers.
        return new HomologyDialectSupport();
    }

    @Override
    public DisplayProperties getDisplayProperties() {
        // Delegates to the document on every call instead of caching the value.
        return document.getDisplayProperties();
    }

    @Override
    public CustomDisplayProperties getCustomDisplayProperties() {
        return document.getCustomDisplayProperties();
    }

    @Override
    public <T extends Referenceable> T getElement(final String referenceId, final Class<T> expectedType) {
        // Pure delegation, so any failure for an unknown id or wrong type comes from the storage.
        return storage.getElement(referenceId, expectedType);
    }

    @Override
    public <T extends Referenceable> Optional<T> getElementOptionally(final String referenceId, final Class<T> expectedType) {
        return storage.getElementOptionally(referenceId, expectedType);
    }

    @Override
    public CustomizationManager getCustomizationManager() {
        return customizationManager;
    }

}
