/*
 * Builds model Arrow objects for the same arrow kinds that SketchArrowCclFactory produces, turning
 * CCL points and angstrom sizes into model units. Every method funnels into
 * createArrowWithHeadStyle or createArrowWithStyles. Those two convert both points through
 * CclPointConverter and hand the endings to DefaultGraphicalElementFactory. Kinds that the CCL
 * side marks with end flags are expressed here through ending style type, alignment, arrow type,
 * line style or arc parameters instead.
 */
package com.beldetia.noam.connector;

import beldetia.struc.MPoint;

import com.beldetia.noam.connector.ccltonoam.CclAngstromToPointConverter;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.connector.ccltonoam.CclPointConverter;
import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;

import java.util.Optional;

public enum SketchArrowNoamFactory {

    INSTANCE;


    public Arrow createSingle(String id, MPoint headPoint, MPoint tailPoint, double length, double width) {
        return createArrowUsingBasicHeadStyle(id, headPoint, tailPoint, length, width);
    }

    public Arrow createCrossed(String id, MPoint headPoint, MPoint tailPoint, double length, double width) {
        // Crossed and dashed arrows differ from a single arrow only in line style; the head keeps
        // the basic block style.
        Arrow arrow = createArrowUsingBasicHeadStyle(id, headPoint, tailPoint, length, width);
        arrow.setLineStyle(LineStyle.CROSSED);
        return arrow;
    }

    public Arrow createCurved(String id, MPoint headPoint, MPoint tailPoint, double length, double width, double angle) {
        Arrow arrow = createArrowUsingBasicHeadStyle(id, headPoint, tailPoint, length, width);
        // Arc parameters are computed from the converted tail and head locations, not from the raw
        // points. If the helper returns empty, the arrow stays straight with no arc set.
        Optional<ArcParams> arcParamsOpt = CclConverterUtil.calculateCircularArcParams(arrow.getTail().getLocation(), arrow.getHead().getLocation(), angle);
        arcParamsOpt.ifPresent(arrow::setArcParams);
        return arrow;
    }

    public Arrow createDashed(String id, MPoint headPoint, MPoint tailPoint, double length, double width) {
        Arrow arrow = createArrowUsingBasicHeadStyle(id, headPoint, tailPoint, length, width);
        arrow.setLineStyle(LineStyle.DASHED);
        return arrow;
    }

    public Arrow createResonance(String id, MPoint headPoint, MPoint tailPoint, double length, double width) {
        ArrowEndingStyle headStyle = createBasicStyle(length, width);
        // Head and tail get two separate style objects, so each can be changed on its own; the
        // arrow type stays SINGLE even though the tail is styled.
        ArrowEndingStyle tailStyle = createBasicStyle(length, width);
        return createArrowWithStyles(id, headPoint, tailPoint, Arrow.ArrowType.SINGLE, headStyle, tailStyle);
    }

    public Arrow createRetrosynthetic(String id, MPoint headPoint, MPoint tailPoint, double length, double width) {
        ArrowEndingStyle style = new ArrowEndingStyle(ArrowEndingStyle.Type.OPEN);
        CclAngstromToPointConverter converter = new CclAngstromToPointConverter();
        style.setLength(converter.convert(length));
        style.setWidth(converter.convert(width));
        // Retrosynthetic uses an open head aligned to both sides on a DOUBLE arrow and leaves the
        // tail unstyled.
        style.setAlignment(ArrowEndingStyle.Alignment.BOTH);
        return createArrowWithHeadStyle(id, headPoint, tailPoint, Arrow.ArrowType.DOUBLE, style);
    }

    public Arrow createEquilibrium(String id, MPoint headPoint, MPoint tailPoint, double length, double width) {
        ArrowEndingStyle style = new ArrowEndingStyle(ArrowEndingStyle.Type.OPEN);
        CclAngstromToPointConverter converter = new CclAngstromToPointConverter();
        style.setLength(converter.convert(length));
        style.setWidth(converter.convert(width));
        style.setAlignment(ArrowEndingStyle.Alignment.LEFT);
        // The same style instance serves head and tail, so any later change made through one
        // ending's style also shows on the other.
        return createArrowWithStyles(id, headPoint, tailPoint, Arrow.ArrowType.DOUBLE, style, style);
    }

    private Arrow createArrowUsingBasicHeadStyle(String id, MPoint headPoint, MPoint tailPoint, double length, double width) {
        ArrowEndingStyle headStyle = createBasicStyle(length, width);
        return createArrowWithHeadStyle(id, headPoint, tailPoint, Arrow.ArrowType.SINGLE, headStyle);
    }

    public Arrow createArrowWithHeadStyle(String id, MPoint headPoint, MPoint tailPoint, Arrow.ArrowType arrowType, ArrowEndingStyle headStyle) {
        // Head and tail are converted separately, and only the head receives a style, so the tail
        // keeps whatever style ArrowEnding starts with.
        ArrowEnding head = new ArrowEnding(CclPointConverter.INSTANCE.convert(headPoint));
        head.setStyle(headStyle);
        ArrowEnding tail = new ArrowEnding(CclPointConverter.INSTANCE.convert(tailPoint));
        return DefaultGraphicalElementFactory.INSTANCE.createArrow(id, head, tail, arrowType);
    }

    public Arrow createArrowWithStyles(String id, MPoint headPoint, MPoint tailPoint, Arrow.ArrowType arrowType, ArrowEndingStyle headStyle, ArrowEndingStyle tailStyle) {
        ArrowEnding head = new ArrowEnding(CclPointConverter.INSTANCE.convert(headPoint));
        head.setStyle(headStyle);
        ArrowEnding tail = new ArrowEnding(CclPointConverter.INSTANCE.convert(tailPoint));
        // A null tail style is allowed and leaves the tail exactly as createArrowWithHeadStyle
        // would.
        if (null != tailStyle) {
            tail.setStyle(tailStyle);
        }
        return DefaultGraphicalElementFactory.INSTANCE.createArrow(id, head, tail, arrowType);
    }

    private ArrowEndingStyle createBasicStyle(double length, double width) {
        // A new angstrom converter is made on each call; length and width pass through it before
        // being stored on a block style aligned to both sides.
        ArrowEndingStyle style = new ArrowEndingStyle(ArrowEndingStyle.Type.BLOCK);
        CclAngstromToPointConverter converter = new CclAngstromToPointConverter();
        style.setLength(converter.convert(length));
        style.setWidth(converter.convert(width));
        style.setAlignment(ArrowEndingStyle.Alignment.BOTH);
        return style;
    }

}
