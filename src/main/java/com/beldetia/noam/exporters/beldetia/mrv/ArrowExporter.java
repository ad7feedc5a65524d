/*
 * Writes an arrow as an MPolyline element whose attributes encode its shape: an arcAngle when it
 * is curved, at most one headFlags value, head length and width, and a tailFlags marker, followed
 * by tail and head points as nested MPoint children. Every attribute is appended before endElement
 * and the children after it, so the append helpers only make sense when called in export's order.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.model.utility.IdGenerator;
import com.beldetia.noam.tools.geom.ArcParamsTool;

import java.util.Optional;

class ArrowExporter extends WithLineExporter {

    /**
     * Fallbacks written as they are, without convertLength, when the head has no style or its
     * style lacks a length or width.
     */
    private static final Double DEFAULT_HEAD_LENGTH = 0.6;
    private static final Double DEFAULT_HEAD_WIDTH = 0.4;

    private final Arrow arrow;

    ArrowExporter(Arrow arrow, DocumentWriter writer, IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.arrow = arrow;
    }

    @Override
    public void export() {
        beginElement("MPolyline");
        appendgeneratedId();
        appendCommonGraphicalProperties(arrow);
        appendArcAngleIfPresent();
        appendHeadFlags();
        appendHeadLengthAndWidth();
        appendTailIfPresent();
        endElement();
        increaseIndentLevel();
        new MPointExporter(arrow.getTail().getLocation(), writer).export();
        new MPointExporter(arrow.getHead().getLocation(), writer).export();
        decreaseIndentLevel();
        closeElement();
    }

    /**
     * Arc params take precedence over arrow type. For a DOUBLE arrow whose tail has a style, a
     * flag is written only if head and tail styles compare equal, so an absent head style with a
     * present tail style writes none. Other arrows get a flag only for DASHED or CROSSED line
     * style.
     */
    private void appendHeadFlags() {
        if (arrow.getArcParams().isPresent()) {
            appendHeadFlag(128);
        } else if (arrow.getArrowType() == Arrow.ArrowType.DOUBLE) {
            if (arrow.getTail().getStyle().isEmpty()) {
                appendHeadFlag(8);
            } else if (arrow.getHead().getStyle().equals(arrow.getTail().getStyle())) {
                appendHeadFlag(16);
            }
        } else {
            arrow.getLineStyle().ifPresent(style -> {
                if (style == LineStyle.DASHED) {
                    appendHeadFlag(32);
                } else if (style == LineStyle.CROSSED) {
                    appendHeadFlag(64);
                }
            });
        }
    }

    private void appendHeadFlag(int headFlag) {
        appendAttributeWithSpace("headFlags", headFlag);
    }

    private void appendHeadLengthAndWidth() {
        Optional<ArrowEndingStyle> optStyle = arrow.getHead().getStyle();
        appendAttributeWithSpace("headLength", optStyle.flatMap(ArrowEndingStyle::getLength).map(this::convertLength)
                .orElse(DEFAULT_HEAD_LENGTH));
        appendAttributeWithSpace("headWidth", optStyle.flatMap(ArrowEndingStyle::getWidth).map(this::convertLength)
                .orElse(DEFAULT_HEAD_WIDTH));
    }

    private void appendTailIfPresent() {
        // A DOUBLE arrow gets this marker even when its tail has no style.
        if (arrow.getTail().getStyle().isPresent() || arrow.getArrowType() == Arrow.ArrowType.DOUBLE) {
            appendAttributeWithSpace("tailFlags", 0x0001);
        }
    }

    private void appendArcAngleIfPresent() {
        arrow.getArcParams()
                .ifPresent(arcParams -> appendAttributeWithSpace("arcAngle",
                        ArcParamsTool.INSTANCE.calculateArcAngle(arcParams, arrow.getTail().getLocation(),
                                arrow.getHead().getLocation())));
    }

    /**
     * Divides a head length or width by 28, rounded to 4 decimal digits.
     */
    private double convertLength(double value) {
        // For 14: 14e4/28 = 5000, which rounds to 5000 and gives 0.5. For 1: 357.14 rounds to 357,
        // giving 0.0357.
        return Math.round(value * 1e4 / 28.0) / 1e4;
    }
}
