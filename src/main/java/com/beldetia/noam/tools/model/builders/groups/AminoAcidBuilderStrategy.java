/*
 * Builds an amino acid group: the constructor checks the name, and build passes the stored
 * reference id, parent structure and name to the context's group factory.
 */
package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A {@link GroupBuilderStrategy} implementation that builds an amino acid from a name and parent structure
 */
public class AminoAcidBuilderStrategy extends AbstractGroupBuilderStrategy<AminoAcid> {

    private String name;

    public AminoAcidBuilderStrategy(BuilderContext context, String referenceId, Structure parent, String name) {
        super(context, referenceId, parent);

        // Null, empty and whitespace-only names fail at once with IllegalArgumentException rather
        // than when build is later called.
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("name cannot be null or blank");
        }
        this.name = name;
    }

    @Override
    public AminoAcid build() {
        // Nothing is cached, so each call to build delegates to the factory again with the same
        // three values.
        return context.getGroupFactory().createAminoAcid(referenceId, parent, name);
    }
}
