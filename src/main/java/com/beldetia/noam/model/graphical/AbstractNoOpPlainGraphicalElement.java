/*
 * Gives the shared plain-element accessors inert defaults: getters return an empty string or an
 * empty Optional, and setters discard their argument. Concrete no-op elements extend this class
 * and add only their own shape members and accept.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Bounds;

import java.util.Optional;

/**
 * No-op implementation of the {@link PlainGraphicalElement} interface
 */
abstract class AbstractNoOpPlainGraphicalElement implements PlainGraphicalElement {

    @Override
    public String getReferenceId() {
        // Returns an empty string rather than null, so callers can use the id without a null
        // check.
        return "";
    }

    @Override
    public Optional<Color> getLineColor() {
        return Optional.empty();
    }

    /**
     * The value is dropped, so getLineColor stays empty even after a set, and the same holds for
     * each setter below.
     */
    @Override
    public void setLineColor(Color lineColor) {
        /* no-op */
    }

    @Override
    public Optional<Double> getLineThickness() {
        return Optional.empty();
    }

    @Override
    public void setLineThickness(Double thickness) {
        /* no-op */
    }

    @Override
    public Optional<LineStyle> getLineStyle() {
        return Optional.empty();
    }

    @Override
    public void setLineStyle(LineStyle lineStyle) {
        /* no-op */
    }

    @Override
    public Optional<Shadow> getShadow() {
        return Optional.empty();
    }

    @Override
    public void setShadow(Shadow shadow) {
        /* no-op */
    }

    @Override
    public Optional<Bounds> getBounds() {
        return Optional.empty();
    }

    @Override
    public void setBounds(Bounds bounds) {
        /* no-op */
    }
}
