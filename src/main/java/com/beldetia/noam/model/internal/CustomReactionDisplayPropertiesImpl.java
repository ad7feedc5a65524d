/*
 * Holds one optional reaction arrow for display. It stays empty until set through the
 * package-private setter, which throws a NullPointerException on null.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.CustomReactionDisplayProperties;
import com.beldetia.noam.model.graphical.Arrow;

import java.util.Objects;
import java.util.Optional;

class CustomReactionDisplayPropertiesImpl implements CustomReactionDisplayProperties {

    private Arrow arrow;

    @Override
    public Optional<Arrow> getReactionArrow() {
        return Optional.ofNullable(arrow);
    }

    void setReactionArrow(Arrow arrow) {
        this.arrow = Objects.requireNonNull(arrow, "arrow cannot be null");
    }


}
