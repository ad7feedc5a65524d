package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.FillColorConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineColorConfigurator;

/**
 * Color configurator for CDXML graphical element builders
 */
public class CdxmlColorConfigurator implements Configurator<PlainGraphicalElement> {

    private final BuilderContext context;
    /**
     * The value stays a string and is interpreted by the line or fill configurator, which expects
     * an integer.
     */
    private String colorString;
    private boolean filled = false;

    /**
     * Creates a new configurator
     * @param context the builder context
     */
    CdxmlColorConfigurator(final BuilderContext context) {
        this.context = context;
    }

    /**
     * Sets the color string that will be used to configure a color. The string must represent an integer number.
     * @param color the color
     */
    void setColor(final String color) {
        this.colorString = color;
    }

    /**
     * Sets the builder as filled.
     */
    void setFilled() {
        this.filled = true;
    }

    @Override
    public void configure(final PlainGraphicalElement subject) {
        // When no color was set the subject is left untouched.
        if (this.colorString == null) {
            return;
        }

        // The filled flag picks between fill color and line color. It can be set but never
        // cleared.
        if (filled) {
            new FillColorConfigurator(context, colorString).configure(subject);
        } else {
            new LineColorConfigurator(context, colorString).configure(subject);
        }
    }

}
