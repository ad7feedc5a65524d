/*
 * Singleton that builds attached data by copying the caller's target list into an unmodifiable
 * list and passing it to the package-private constructor, which does the remaining name, value and
 * target checks.
 */
package com.beldetia.noam.model.internal.attacheddata;

import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.attacheddata.AttachedDataFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default implementation for {@link AttachedDataFactory}.
 *
 */
public enum DefaultAttachedDataFactory implements AttachedDataFactory {

    INSTANCE;

    @Override
    public AttachedData create(final String name, final String value,
            final List<? extends ModelElement> target) {
        // Checked here because copying a null list would throw NullPointerException before the
        // constructor could report it.
        if (target == null) {
            throw new IllegalArgumentException("Null target is not allowed.");
        }
        return new DefaultAttachedData(name, value, Collections.unmodifiableList(new ArrayList<>(target)));
    }
}
