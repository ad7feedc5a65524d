/*
 * Gives a plain graphical element a drop shadow made from two offsets set beforehand; offsets
 * never set stay at 0.0, so configure then applies a shadow with zero offset.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators;

import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.Shadow;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public class DropShadowConfigurator implements Configurator<PlainGraphicalElement> {

    private double offsetX;
    private double offsetY;

    public void setOffsetX(double centerX) {
        this.offsetX = centerX;
    }

    public void setOffsetY(double centerY) {
        this.offsetY = centerY;
    }

    @Override
    public void configure(PlainGraphicalElement subject) {
        // A new Shadow is created on every configure call, so offsets changed between calls reach
        // only later subjects.
        subject.setShadow(new Shadow(offsetX, offsetY));
    }
}
