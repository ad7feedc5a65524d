package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Objects;
import java.util.Optional;

/**
 * Simple builder for getting a {@link Color} object using its global index
 */
class CdxmlColorBuilder implements Builder<Optional<Color>> {

    private final ColorManager colorManager;

    /**
     * This is boxed so that null can mean "no index set", as opposed to index 0.
     */
    private Integer colorIndex;

    /**
     * Creates a new builder for the given color manager
     * @param colorManager the color manager to use
     */
    CdxmlColorBuilder(final ColorManager colorManager) {
        this.colorManager = Objects.requireNonNull(colorManager);
    }

    /**
     * Indicates the color with the given index within the color table should be used
     * @param colorIndex the index of the color
     */
    void setColorIndex(final int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Returns an optional color from the color manager
     * @return An optional color or empty if no color index was set
     */
    Optional<Color> build() {
        // An empty result here means no index was set. With an index set, the result depends on
        // what the color manager returns.
        if (colorIndex == null) {
            return Optional.empty();
        }

        return colorManager.getColor(colorIndex);
    }

}
