package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A {@link GroupBuilderStrategy} implementation that builds a multiple group from a parent structure
 */
public class MultipleGroupBuilderStrategy extends AbstractGroupBuilderStrategy<MultipleGroup> {

    /**
     * Only the base fields are needed; no extra value is checked or stored.
     */
    public MultipleGroupBuilderStrategy(BuilderContext context, String referenceId, Structure parent) {
        super(context, referenceId, parent);
    }

    @Override
    public MultipleGroup build() {
        // Each call makes a new multiple group through the context's factory.
        return context.getGroupFactory().createMultipleGroup(referenceId, parent);
    }
}
