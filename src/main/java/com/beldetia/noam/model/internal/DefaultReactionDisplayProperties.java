/*
 * Holds optional reaction display settings: whether reactions are detected automatically, and the
 * length and width of sketch arrow heads and tails. Each getter returns an empty Optional until
 * its setter is called, and copy() carries all five values into a new instance.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.ReactionDisplayProperties;

import java.util.Optional;

class DefaultReactionDisplayProperties implements ReactionDisplayProperties {

    /**
     * Stored boxed so that null marks an unset value, even though the setters take primitives.
     */
    private Boolean automaticReactionDetection;
    private Double sketchArrowHeadLength;
    private Double sketchArrowHeadWidth;
    private Double sketchArrowTailLength;
    private Double sketchArrowTailWidth;

    @Override
    public Optional<Boolean> getAutomaticReactionDetection() {
        return Optional.ofNullable(automaticReactionDetection);
    }

    @Override
    public void setAutomaticReactionDetection(boolean automaticReactionDetection) {
        this.automaticReactionDetection = automaticReactionDetection;
    }

    @Override
    public Optional<Double> getSketchArrowHeadLength() {
        return Optional.ofNullable(sketchArrowHeadLength);
    }

    @Override
    public void setSketchArrowHeadLength(double sketchArrowHeadLength) {
        this.sketchArrowHeadLength = sketchArrowHeadLength;
    }

    @Override
    public Optional<Double> getSketchArrowHeadWidth() {
        return Optional.ofNullable(sketchArrowHeadWidth);
    }

    @Override
    public void setSketchArrowHeadWidth(double sketchArrowHeadWidth) {
        this.sketchArrowHeadWidth = sketchArrowHeadWidth;
    }

    @Override
    public Optional<Double> getSketchArrowTailLength() {
        return Optional.ofNullable(sketchArrowTailLength);
    }

    @Override
    public void setSketchArrowTailLength(double sketchArrowTailLength) {
        this.sketchArrowTailLength = sketchArrowTailLength;
    }

    @Override
    public Optional<Double> getSketchArrowTailWidth() {
        return Optional.ofNullable(sketchArrowTailWidth);
    }

    @Override
    public void setSketchArrowTailWidth(double sketchArrowTailWidth) {
        this.sketchArrowTailWidth = sketchArrowTailWidth;
    }

    ReactionDisplayProperties copy() {
        // Sharing the boxed values is enough because Boolean and Double are immutable.
        DefaultReactionDisplayProperties copy = new DefaultReactionDisplayProperties();
        copy.automaticReactionDetection = this.automaticReactionDetection;
        copy.sketchArrowHeadLength = this.sketchArrowHeadLength;
        copy.sketchArrowHeadWidth = this.sketchArrowHeadWidth;
        copy.sketchArrowTailLength = this.sketchArrowTailLength;
        copy.sketchArrowTailWidth = this.sketchArrowTailWidth;
        return copy;
    }
}
