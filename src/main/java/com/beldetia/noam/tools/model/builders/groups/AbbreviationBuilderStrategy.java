/*
 * Builds an abbreviation group: the constructor checks the name, and build passes the stored
 * reference id, parent structure and name to the context's group factory.
 */
package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A {@link GroupBuilderStrategy} implementation that builds an abbreviation from a name and parent structure
 */
public class AbbreviationBuilderStrategy extends AbstractGroupBuilderStrategy<Abbreviation> {

    private String name;

    public AbbreviationBuilderStrategy(BuilderContext context, String referenceId, Structure parent, String name) {
        super(context, referenceId, parent);

        // Null, empty and whitespace-only names such as "  " are rejected here, at construction,
        // so build can never hand the factory an unusable name.
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("name cannot be null or blank");
        }
        this.name = name;
    }

    @Override
    public Abbreviation build() {
        // The factory is looked up from the context on every call and nothing is cached here, so
        // each build call goes to the factory again.
        return context.getGroupFactory().createAbbreviation(referenceId, parent, name);
    }
}
