/*
 * Builds a copolymer group by passing the reference id and parent structure held by the base class
 * to the context's group factory.
 */
package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.Polymerization;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A {@link GroupBuilderStrategy} implementation that builds a copolymer from a parent structure
 */
public class CopolymerBuilderStrategy extends AbstractGroupBuilderStrategy<Copolymer> {

    Polymerization polymerization;

    /**
     * Only the base-class fields are set, and no argument is checked here.
     */
    public CopolymerBuilderStrategy(BuilderContext context, String referenceId, Structure parent) {
        super(context, referenceId, parent);
    }

    @Override
    public Copolymer build() {
        // Unlike the named group strategies, no name is passed to the factory.
        return context.getGroupFactory().createCopolymer(referenceId, parent);
    }
}
