/*
 * Holds the state shared by plain graphical elements: a required reference id, plus optional
 * bounds and line styling. The getters report these as Optional, and the setters may change them
 * after construction. Fields other than the id are protected, so subclasses read and assign them
 * directly, as the rectangle does with bounds.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.Shadow;

import java.util.Optional;

/**
 * Base class for plain graphical elements.
 *
 */
abstract class AbstractPlainGraphicalElement implements PlainGraphicalElement {

    /**
     * Fixed at construction and never null.
     */
    private final String referenceId;

    protected Color lineColor;
    protected Double lineThickness;
    protected LineStyle lineStyle;
    protected Shadow shadow;
    protected Bounds bounds;

    /**
     * Leaves bounds unset, so getBounds reports empty until setBounds is called.
     */
    protected AbstractPlainGraphicalElement(String referenceId) {
        this(referenceId, null);
    }

    /**
     * Only the reference id is checked; bounds may be null here.
     */
    protected AbstractPlainGraphicalElement(String referenceId, Bounds bounds) {
        if (referenceId == null) {
            throw new IllegalArgumentException("referenceId cannot be null");
        }
        this.referenceId = referenceId;
        this.bounds = bounds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReferenceId() {
        return referenceId;
    }

    /**
     * {@inheritDoc}
     */
    public Optional<Bounds> getBounds() {
        return Optional.ofNullable(bounds);
    }

    /**
     * {@inheritDoc}
     */
    public void setBounds(Bounds bounds) {
        // Accepts null, which makes getBounds empty again.
        this.bounds = bounds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Color> getLineColor() {
        return Optional.ofNullable(lineColor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLineColor(Color color) {
        lineColor = color;
    }

    @Override
    public Optional<Double> getLineThickness() {
        return Optional.ofNullable(lineThickness);
    }

    @Override
    public void setLineThickness(Double thickness) {
        lineThickness = thickness;
    }

    @Override
    public Optional<LineStyle> getLineStyle() {
        return Optional.ofNullable(lineStyle);
    }

    @Override
    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Override
    public Optional<Shadow> getShadow() {
        return Optional.ofNullable(shadow);
    }

    @Override
    public void setShadow(Shadow shadow) {
        // Unlike the other style setters, shadow cannot be cleared with null, so once set it stays
        // present.
        if (null == shadow) {
            throw new IllegalArgumentException("Shadow must not be null");
        }
        this.shadow = shadow;
    }
}
