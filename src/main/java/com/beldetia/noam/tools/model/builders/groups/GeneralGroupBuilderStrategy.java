package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A {@link GroupBuilderStrategy} implementation that builds a general group from a parent structure
 */
public class GeneralGroupBuilderStrategy extends AbstractGroupBuilderStrategy<GeneralGroup> {

    /**
     * Nothing beyond the base class is stored; a general group needs only a reference id and
     * parent.
     */
    public GeneralGroupBuilderStrategy(BuilderContext context, String referenceId, Structure parent) {
        super(context, referenceId, parent);
    }

    @Override
    public GeneralGroup build() {
        // Each call makes a new group through the factory held by the context.
        return context.getGroupFactory().createGeneralGroup(referenceId, parent);
    }
}
