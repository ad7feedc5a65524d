/*
 * Gives fill-capable elements a radial gradient fill. The fill is either supplied at construction
 * or assembled from a center and color stops that are added through the setters. It is created on
 * the first configure call and reused after that.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators;

import com.beldetia.noam.model.graphical.ColorStop;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.RadialGradientFill;
import com.beldetia.noam.model.graphical.WithFill;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

import java.util.ArrayList;
import java.util.List;

public class RadialGradientFillConfigurator implements Configurator<PlainGraphicalElement> {

    private RadialGradientFill fill;
    /**
     * Stops accumulate in the order they are added, and duplicates are kept.
     */
    private final List<ColorStop> colorStops = new ArrayList<>();
    private double centerX;
    private double centerY;

    public RadialGradientFillConfigurator() {

    }

    public RadialGradientFillConfigurator(RadialGradientFill radialGradientFill) {
        this.fill = radialGradientFill;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public void addColorStop(ColorStop colorStop) {
        colorStops.add(colorStop);
    }

    @Override
    public void configure(PlainGraphicalElement subject) {
        // Once the fill is built it is kept, so later setCenterX or setCenterY calls have no
        // effect on it.
        if (fill == null) {
            fill = new RadialGradientFill(centerX, centerY, colorStops);
        }
        // The fill is built even when the subject lacks fill support; in that case nothing is
        // applied.
        if (subject instanceof WithFill) {
            ((WithFill) subject).setRadialGradientFill(fill);
        }
    }
}
