package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Group;

/**
 * Simple interface describing the group building procedure
 */
public interface GroupBuilderStrategy<T extends Group> {
    /**
     * Implementations should perform any logic required to -- and return -- the built group
     *
     * @return a {@link Group} object
     */
    T build();
}
