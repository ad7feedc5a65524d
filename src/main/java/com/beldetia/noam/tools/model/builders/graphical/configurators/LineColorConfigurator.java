/*
 * Sets the line color of any plain graphical element, using either a given color or a color string
 * that the builder context converts when configure runs.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators;

import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public class LineColorConfigurator implements Configurator<PlainGraphicalElement> {

    private Color color;
    private BuilderContext builderContext;
    private String colorString;

    public LineColorConfigurator(Color color) {
        this.color = color;
    }

    public LineColorConfigurator(BuilderContext builderContext, String colorString) {
        this.builderContext = builderContext;
        this.colorString = colorString;
    }

    @Override
    public void configure(PlainGraphicalElement subject) {
        // Unlike the fill variant, there is no type check here, so every subject gets a line
        // color.
        if (colorString != null) {
            // The string is converted on each configure call rather than in the constructor, and
            // the result replaces the stored color.
            color = builderContext.getConverterFactory().getColorConverter().convert(colorString);
        }
        subject.setLineColor(color);
    }
}
