/*
 * Applies one line style to plain graphical elements; the style is given directly or resolved from
 * a style id by the builder context's line style converter.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators;

import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

public class LineStyleConfigurator implements Configurator<PlainGraphicalElement> {

    private final LineStyle style;

    public LineStyleConfigurator(LineStyle style) {
        this.style = style;
    }

    /**
     * The id is converted once, at construction, so the context is not kept and every configure
     * call reuses the same style.
     */
    public LineStyleConfigurator(BuilderContext context, String styleId) {
        this.style = context.getConverterFactory().getLineStyleConverter().convert(styleId);
    }

    @Override
    public void configure(PlainGraphicalElement subject) {
        subject.setLineStyle(style);
    }
}
