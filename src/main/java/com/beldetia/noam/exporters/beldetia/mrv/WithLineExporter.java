/*
 * Base for graphical-element exporters that share an id generator and helpers for fill color, line
 * color, line thickness and bounds. Colors are written as the first seven characters of their hex
 * string. Thickness is divided by 28 and floored to four decimals.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.WithFill;
import com.beldetia.noam.model.utility.IdGenerator;

import java.math.BigDecimal;
import java.math.RoundingMode;

abstract class WithLineExporter extends MrvExporterSupport {

    /**
     * Divisor applied to a line thickness when it is written as an MRV thickness.
     */
    public static final double MRV_THICKNESS_TO_PT = 28.0;

    protected final IdGenerator idGenerator;

    WithLineExporter(DocumentWriter writer, IdGenerator idGenerator) {
        super(writer);
        this.idGenerator = idGenerator;
    }

    protected void appendgeneratedId() {
        appendAttributeWithSpace("id", idGenerator.generateNextId());
    }

    protected void appendCommonGraphicalProperties(PlainGraphicalElement element) {
        // Each attribute is written only when its optional value is present, with line color
        // always before thickness.
        element.getLineColor().ifPresent(this::appendLineColor);
        element.getLineThickness().ifPresent(this::appendLineThickness);
    }

    protected void appendBounds(PlainGraphicalElement withBounds) {
        withBounds.getBounds().ifPresent(bounds -> new MPointExporter(bounds, writer).export());
    }

    protected void appendBackgroundColor(WithFill fillable) {
        fillable.getFillColor().ifPresent(color -> appendAttributeWithSpace("background", getColorCodeWithoutAlpha(color)));
    }

    private void appendLineColor(Color color) {
        appendAttributeWithSpace("lineColor", getColorCodeWithoutAlpha(color));
    }

    private void appendLineThickness(Double thickness) {
        appendAttributeWithSpace("thickness", convertThickness(thickness));
    }

    protected String getColorCodeWithoutAlpha(Color color) {
        // substring throws StringIndexOutOfBoundsException if the hex string is shorter than seven
        // characters.
        return color.toHexString().substring(0, 7);
    }

    private double convertThickness(double value) {
        // For example, a thickness of 1.0 becomes 1.0 / 28 = 0.0357142..., which floors to 0.0357.
        // FLOOR rounds toward negative infinity, so a negative value would move away from zero.
        return BigDecimal.valueOf(value / MRV_THICKNESS_TO_PT)
                .setScale(4, RoundingMode.FLOOR)
                .doubleValue();
    }

}
