package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.ArcParams;

import java.util.Optional;

/**
 * Representation of an arrow. The arrow is a line with some kind of ending at the tail 
 * and the head.
 */
public interface Arrow extends PlainGraphicalElement {

    /** Enum of possible arrow types */
    enum ArrowType {
        /**
         * Describes how the two endings are drawn.
         */
        SINGLE, 
        DOUBLE, 
        ASYMMETRIC_DOUBLE
    }

    /**
     * Gets the head (tip) of the arrow.
     *
     * @return the {@link ArrowEnding} of the head 
     */
    ArrowEnding getHead();

    /**
     * Gets the tail (end) of the arrow.
     *
     * @return the {@link ArrowEnding} of the tail 
     */
    ArrowEnding getTail();

    /**
     * Gets the {@link ArrowType} of this arrow.
     *
     * @return the type of this arrow
     */
    ArrowType getArrowType();

    /**
     * Sets the {@link ArcParams} of this arrow
     *
     * @param arcParams optional arc params (in case of a curved arrow)
     */
    void setArcParams(ArcParams arcParams);

    /**
     * Gets the optional arc params of this arrow.
     *
     * @return the {@link ArcParams} of this arrow or an empty {@code Optional} if the arrow is a non-curved arrow
     */
    Optional<ArcParams> getArcParams();
}
