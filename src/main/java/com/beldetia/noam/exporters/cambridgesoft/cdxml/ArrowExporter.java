/*
 * Writes an arrow as a self-closed CDXML arrow element, turning its head and tail styles, arrow
 * type, line style and curvature into attributes. export first fixes the head style and falls back
 * to a block head with both-sided alignment, length 22 and width 13. Later attribute methods read
 * that field, so they depend on export having set it first.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.tools.geom.ArcParamsTool;

/**
 * An {@code Exporter} that saves an {@link Arrow} object to a CDXML document in the following form:
 * {@code <arrow/>}.
 */
class ArrowExporter extends PlainGraphicalElementExporter<Arrow> {

    private static final double ANGLE_PRECISION = 0.01;
    private static final String HALF_LEFT = "HalfLeft";
    private static final String ARROWHEAD_TAIL = "ArrowheadTail";
    private static final String ARROWHEAD_HEAD = "ArrowheadHead";

    private static final ArrowEndingStyle defaultArrowEndingStyle = new ArrowEndingStyle(ArrowEndingStyle.Type.BLOCK);
    static {
        defaultArrowEndingStyle.setAlignment(ArrowEndingStyle.Alignment.BOTH);
        defaultArrowEndingStyle.setLength(22d);
        defaultArrowEndingStyle.setWidth(13d);
    }

    /**
     * Assigned at the start of each export call and null before the first call.
     */
    private ArrowEndingStyle headStyle;

    ArrowExporter(Arrow arrow, CdxmlExporterContext context) {
        super(arrow, context);
    }

    @Override
    public void export() {
        headStyle = graphicalElement.getHead().getStyle()
                .orElse(defaultArrowEndingStyle);

        beginArrow();
        appendId();
        appendCommonGraphicalAttributes();
        appendTypeSpecificAttributes();
        selfCloseArrow();
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        graphicalElement.getLineStyle().ifPresent(lineStyle ->
                new LineTypeExporter(lineStyle, getContext()).export());
        appendArrowEndingStyleBasedProperties();
        appendArrowTypeBasedProperties(graphicalElement.getArrowType());
        appendNoGoCross();
        appendAngularSize();
        appendHead3D();
        appendTail3D();
    }

    /**
     * Only arrows with arc parameters get AngularSize. The angle is rounded to two decimals and
     * negated: 90.456 gives round(9045.6) = 9046, and -1 * 0.01 * 9046 gives about -90.46 in
     * double arithmetic.
     */
    private void appendAngularSize() {
        graphicalElement.getArcParams()
                .ifPresent(arcParams ->
                        appendAttributeWithSpace("AngularSize",
                                -1 * ANGLE_PRECISION * Math.round(100 * ArcParamsTool.INSTANCE.calculateArcAngle(
                                        arcParams,
                                        this.graphicalElement.getTail().getLocation(),
                                        this.graphicalElement.getHead().getLocation()))));
    }

    /**
     * NoGo="Cross" is written only when the line style is CROSSED.
     */
    private void appendNoGoCross() {
        graphicalElement.getLineStyle()
                .filter(lineStyle -> LineStyle.CROSSED == lineStyle)
                .ifPresent(x -> appendAttributeWithSpace("NoGo", "Cross"));
    }

    /**
     * Both double types get ArrowShaftSpacing 300, and only the asymmetric double also gets
     * ArrowEquilibriumRatio 300.
     */
    private void appendArrowTypeBasedProperties(Arrow.ArrowType arrowType) {
        if (Arrow.ArrowType.ASYMMETRIC_DOUBLE == arrowType
                || Arrow.ArrowType.DOUBLE == arrowType) {
            appendAttributeWithSpace("ArrowShaftSpacing", "300");
        }
        if (Arrow.ArrowType.ASYMMETRIC_DOUBLE == arrowType) {
            appendAttributeWithSpace("ArrowEquilibriumRatio", "300");
        }
    }

    private void appendArrowEndingStyleBasedProperties() {
        appendArrowheadHead();
        appendArrowheadTail();
        appendArrowheadType();
        appendHeadSize();
        appendHeadWidth();
    }

    /**
     * The length is scaled by 100 and rounded, so the default 22 gives 2200 for both HeadSize and
     * ArrowheadCenterSize. With no length, neither attribute is written.
     */
    private void appendHeadSize() {
        headStyle.getLength()
                .map(length -> length * 100)
                .map(Math::round)
                .ifPresent(length -> {
                    appendAttributeWithSpace("HeadSize", length);
                    appendAttributeWithSpace("ArrowheadCenterSize", length);
                });
    }

    /**
     * The width is scaled by 50, which is half of width times 100, so the default 13 gives 650.
     */
    private void appendHeadWidth() {
        headStyle.getWidth()
                .map(width -> width * 50)
                .map(Math::round)
                .ifPresent(halfWidth -> appendAttributeWithSpace("HeadWidth", halfWidth));
    }

    private void appendArrowheadType() {
        if (ArrowEndingStyle.Type.OPEN == headStyle.getType()) {
            appendAttributeWithSpace("ArrowheadType", "Angle");
        }
    }

    /**
     * Asymmetric double arrows force HalfLeft on both ends. Otherwise the tail gets an attribute
     * only when it has its own style, while the head always gets one because headStyle has a
     * fallback.
     */
    private void appendArrowheadTail() {
        if (Arrow.ArrowType.ASYMMETRIC_DOUBLE == graphicalElement.getArrowType()) {
            appendAttributeWithSpace(ARROWHEAD_TAIL, HALF_LEFT);
        } else {
            graphicalElement.getTail().getStyle().ifPresent(arrowTailStyle ->
                    appendAttributeWithSpace(ARROWHEAD_TAIL, convertAlignmentToString(arrowTailStyle)));
        }
    }

    private void appendArrowheadHead() {
        if (Arrow.ArrowType.ASYMMETRIC_DOUBLE == graphicalElement.getArrowType()) {
            appendAttributeWithSpace(ARROWHEAD_HEAD, HALF_LEFT);
        } else {
            appendAttributeWithSpace(ARROWHEAD_HEAD, convertAlignmentToString(headStyle));
        }
    }

    /**
     * A missing alignment counts as BOTH and maps to "Full"; LEFT and RIGHT map to the half
     * variants.
     */
    private String convertAlignmentToString(ArrowEndingStyle style) {
        var align = style.getAlignment().orElse(ArrowEndingStyle.Alignment.BOTH);
        return switch (align) {
            case BOTH -> "Full";
            case LEFT -> HALF_LEFT;
            case RIGHT -> "HalfRight";
        };
    }

    private void appendHead3D() {
        appendAttributeWithSpace("Head3D", get3DPointWithSpace(graphicalElement.getHead().getLocation()));
    }

    private void appendTail3D() {
        appendAttributeWithSpace("Tail3D", get3DPointWithSpace(graphicalElement.getTail().getLocation()));
    }

    private void selfCloseArrow() {
        selfCloseElement();
    }

    private void beginArrow() {
        beginElement("arrow");
    }
}
