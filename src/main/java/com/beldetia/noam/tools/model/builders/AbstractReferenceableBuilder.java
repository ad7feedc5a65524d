package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The Builder for Referenceables.
 * Common parts for building the {@link Referenceable}s.
 *
 * @param <T> type of the built Referenceable
 */
public abstract class AbstractReferenceableBuilder<T extends Referenceable> implements ReferenceableBuilder<T> {

    /**
     * Must be set and non-blank before build, otherwise validate throws.
     */
    protected String refId;
    /**
     * Applied in insertion order by the subclasses' doBuild.
     */
    protected final List<Configurator<? super T>> configurators = new ArrayList<>();
    protected BuilderContext builderContext;

    /**
     * A repeated key keeps only the last value; the properties keep the order they were read in.
     */
    protected Map<String, String> extraProperties = new LinkedHashMap<>();
    private String extraPropertyKey;
    private String extraPropertyValue;

    /**
     * Non-null once built; validate uses it to reject a second build.
     */
    protected T result;

    protected AbstractReferenceableBuilder(BuilderContext builderContext) {
        this.builderContext = builderContext;
    }

    @Override
    public String getReferenceId() {
        return refId;
    }

    @Override
    public void setReferenceId(String refId) {
        this.refId = refId;
    }

    /**
     * Adds a Configurator for further specification of the ModelElement.
     *
     * @param configurator the Configurator to add
     */
    public void addConfigurator(Configurator<? super T> configurator) {
        configurators.add(configurator);
    }

    /**
     * Returns the list of the Configurators that will be used on the ModelElement.
     *
     * @return list of Configurators
     */
    public List<Configurator<? super T>> getConfigurators() {
        return new ArrayList<>(configurators);
    }

    /**
     * Returns the Configurator if it is present.
     *
     * @param clz class object of the requested Configurator
     * @return the Configurator object
     */
    public Optional<Configurator<? super T>> getConfigurator(Class<Configurator<? super T>> clz) {
        // Returns the first configurator whose class is the given class or a subclass of it.
        return configurators.stream().filter(c -> clz.isAssignableFrom(c.getClass())).findFirst();
    }

    @Override
    public void addExtraProperty(String key, String value) {
        extraProperties.put(key, value);
    }

    @Override
    public String getLastExtraPropertyKey() {
        return extraPropertyKey;
    }

    @Override
    public final void appendExtraPropertyKey(String key) {
        // Key and value may arrive in either order; a pair is stored only once both halves are
        // present.
        extraPropertyKey = key;
        applyExtraValue();
    }

    @Override
    public final void appendExtraPropertyValue(String value) {
        extraPropertyValue = value;
        applyExtraValue();
    }

    private void applyExtraValue() {
        if (extraPropertyKey != null && extraPropertyValue != null) {
            addExtraProperty(extraPropertyKey, extraPropertyValue);

            // Clearing both halves lets the next key and value pair start fresh.
            extraPropertyKey = null;
            extraPropertyValue = null;
        }
    }

    protected void appendExtraProperties(Referenceable target) {
        // Properties are attached to the document's entry for the target, not to the builder.
        ExtraProperties properties = builderContext.getDocument().getExtraProperties(target);
        for (Map.Entry<String, String> property : extraProperties.entrySet()) {
            properties.add(property.getKey(), property.getValue());
        }
    }

    protected void validate() {
        if (result != null) {
            throw new IllegalStateException("Element has been already built.");
        }
        if(refId == null || refId.isBlank()) {
            throw new IllegalStateException("Undefined referenceId.");
        }
    }

    /**
     * Phase method for pre build logic,
     * and to default some properties when needed.
     */
    protected void preBuild() {
    }

    /**
     * The actual build logic
     *
     * @return the built ModelElement
     */
    abstract T doBuild();

    /**
     * Order matters: validation runs before preBuild fills in defaults, so validate sees only what
     * the caller set.
     */
    public final T build() {
        validate();
        preBuild();
        return doBuild();
    }
}
