package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * Abstract base class that implements {@link GroupBuilderStrategy} and holds common properties required for building a
 * {@link Group} entity
 */
public abstract class AbstractGroupBuilderStrategy<T extends Group> implements GroupBuilderStrategy<T> {
    /**
     * The builder context for accessing builders and the builder storage
     */
    protected final BuilderContext context;

    /**
     * The reference Id property of the group entity
     */
    protected final String referenceId;

    /**
     * The parent structure of the group entity
     */
    protected final Structure parent;

    /**
     * No argument is checked here, so null values are kept as given and show up only when a
     * subclass's build() uses them.
     */
    public AbstractGroupBuilderStrategy(BuilderContext context, String referenceId, Structure parent) {
        this.context = context;
        // All three fields are final, so one strategy always builds for the same reference id and
        // parent.
        this.referenceId = referenceId;
        this.parent = parent;
    }

}
