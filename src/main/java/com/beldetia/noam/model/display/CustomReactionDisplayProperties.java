package com.beldetia.noam.model.display;

import com.beldetia.noam.model.graphical.Arrow;

import java.util.Optional;

/**
 * Reaction display properties for custom values
 */
public interface CustomReactionDisplayProperties {

    /**
     * Custom reaction arrow style
     *
     * @return optional custom reaction arrow style
     */
    Optional<Arrow> getReactionArrow();
}
