/*
 * Applies a fixed line thickness, set at construction, to each plain graphical element it
 * configures.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators;

import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public class LineThicknessConfigurator implements Configurator<PlainGraphicalElement> {

    /**
     * Stored as given with no range check here, so zero or negative values reach the element
     * unchanged.
     */
    private final double thickness;

    public LineThicknessConfigurator(double thickness) {
        this.thickness = thickness;
    }

    @Override
    public void configure(PlainGraphicalElement subject) {
        subject.setLineThickness(thickness);
    }
}
