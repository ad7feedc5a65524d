/*
 * Contract for reaction display settings: automatic reaction detection and the head and tail sizes
 * of sketched arrows. Getters return Optional while setters take primitives, so a value can be set
 * through this interface but never cleared back to empty.
 */
package com.beldetia.noam.model.display;

import java.util.Optional;

public interface ReactionDisplayProperties {

    Optional<Boolean> getAutomaticReactionDetection();

    void setAutomaticReactionDetection(boolean enabled);

    Optional<Double> getSketchArrowHeadLength();

    void setSketchArrowHeadLength(double arrowHeadLength);

    Optional<Double> getSketchArrowHeadWidth();

    void setSketchArrowHeadWidth(double arrowHeadWidth);

    Optional<Double> getSketchArrowTailLength();

    void setSketchArrowTailLength(double arrowTailLength);

    Optional<Double> getSketchArrowTailWidth();

    void setSketchArrowTailWidth(double arrowTailWidth);

}
