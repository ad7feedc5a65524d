/*
 * Contract for searching one container for an element by reference id, giving empty when there is
 * none.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.ModelElement;

import java.util.Optional;

interface InContainerFinder<U, T extends ModelElement> {

    Optional<T> find(U container, String referenceId);
}
