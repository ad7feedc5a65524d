/*
 * Builds an Arrow from a head and a tail ending, with optional arc parameters. Locations and style
 * values are collected field by field. In preBuild they are turned into ArrowEndBuilders unless
 * end builders were supplied directly. Two collected points override both locations.
 * buildGraphical builds the endings, creates the arrow through the context's factory and then
 * attaches arc parameters. Explicit parameters take precedence over a circular angle.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.tools.geom.ArcParamsTool;
import com.beldetia.noam.tools.model.builders.behavior.HavingArc;

import java.util.Optional;

public class ArrowBuilder extends AbstractGraphicalBuilder<Arrow> implements HavingArc {

    /**
     * Starting at the origin lets setHeadLocationX and setHeadLocationY read the other coordinate
     * before a full point is set.
     */
    private Point headLocation = Point.ORIGO;
    private Point tailLocation = Point.ORIGO;
    /**
     * The style values are boxed so that null can mean not set, which the default-style checks
     * rely on.
     */
    private Double headWidth;
    private Double tailWidth;
    private Double headLength;
    private Double tailLength;
    private ArrowEndingStyle.Type headType;
    private ArrowEndingStyle.Type tailType;
    private ArrowEndingStyle.Alignment headAlignment;
    private ArrowEndingStyle.Alignment tailAlignment;
    private Arrow.ArrowType type = Arrow.ArrowType.SINGLE;

    /**
     * Null means no circular arc was requested. This differs from ArcBuilder, where an unset angle
     * is used as 0.0.
     */
    private Double circularArcAngle;
    private ArcParamsBuilder arcParamsBuilder;

    private ArrowEndBuilder headBuilder;
    private ArrowEndBuilder tailBuilder;

    public ArrowBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setType(Arrow.ArrowType type) {
        this.type = type;
    }

    public void setHeadLocation(Point headLocation) {
        this.headLocation = headLocation;
    }

    /**
     * Replaces the point and keeps the current Y. For example, a head at (3, 4) followed by
     * setHeadLocationX(7) gives (7, 4).
     */
    public void setHeadLocationX(double x) {
        this.headLocation = new Point(x, this.headLocation.getY());
    }

    public void setHeadLocationY(double y ) {
        this.headLocation = new Point(this.headLocation.getX(), y);
    }

    public void setTailLocation(Point tailLocation) {
        this.tailLocation = tailLocation;
    }

    public void setTailLocationX(double x) {
        tailLocation = new Point(x, tailLocation.getY());
    }

    public void setTailLocationY(double y ) {
        tailLocation = new Point(tailLocation.getX(), y);
    }

    public void setHeadWidth(double headWidth) {
        this.headWidth = headWidth;
    }

    public void setTailWidth(double tailWidth) {
        this.tailWidth = tailWidth;
    }

    public void setHeadLength(double headLength) {
        this.headLength = headLength;
    }

    public void setTailLength(double tailLength) {
        this.tailLength = tailLength;
    }

    public void setHeadAlignment(ArrowEndingStyle.Alignment headAlignment) {
        this.headAlignment = headAlignment;
    }

    public void setTailAlignment(ArrowEndingStyle.Alignment tailAlignment) {
        this.tailAlignment = tailAlignment;
    }

    public void setHeadType(ArrowEndingStyle.Type headType) {
        this.headType = headType;
    }

    public void setTailType(ArrowEndingStyle.Type tailType) {
        this.tailType = tailType;
    }

    public void copyHeadStyleToTail() {
        // Copies only the values set so far. Later changes to the head style do not reach the
        // tail.
        tailWidth = headWidth;
        tailLength = headLength;
        tailAlignment = headAlignment;
        // A head without a style of its own is drawn as a block, so the tail copies that.
        tailType = headType != null ? headType : ArrowEndingStyle.Type.BLOCK;
        if (headBuilder != null) {
            // When the head has an explicit end builder, the tail takes its style when built.
            tailBuilder  = headBuilder;
        }
    }

    @Override
    public void setCircularArcAngle(double angle) {
        this.circularArcAngle = angle;
    }

    @Override
    public void setArcParams(ArcParamsBuilder arcParamsBuilder) {
        this.arcParamsBuilder = arcParamsBuilder;
    }

    public void setHead(ArrowEndBuilder headBuilder) {
        this.headBuilder = headBuilder;
    }

    public void setTail(ArrowEndBuilder tailBuilder) {
        this.tailBuilder = tailBuilder;
    }

    /**
     * Type is not part of this check, so a style counts as default even when only a type is set.
     */
    private boolean isHeadStyleDefault()
    {
        return  headLength == null && headWidth == null && headAlignment == null;
    }

    private boolean isTailStyleDefault()
    {
        return  tailLength == null && tailWidth == null && tailAlignment == null;
    }

    @Override
    protected void preBuild() {
        // Two collected points override any locations set directly. The first point is the tail
        // and the second is the head.
        if (points.size() == 2) {
            tailLocation = points.get(0).build();
            headLocation = points.get(1).build();
        }

        // A supplied head builder is used as is, and the individual head fields are ignored.
        if (headBuilder == null) {
            headBuilder = new ArrowEndBuilder(builderContext);
            headBuilder.setLocation(headLocation);
            headBuilder.setAlignment(headAlignment);
            Optional.ofNullable(headLength).ifPresent(headBuilder::setLength);
            Optional.ofNullable(headWidth).ifPresent(headBuilder::setWidth);
            // For example, if only headWidth is 5, the type becomes BLOCK. If nothing is set, the
            // type stays null and the ending is built without a style.
            if (!isHeadStyleDefault() && headType == null) {
                headBuilder.setType(ArrowEndingStyle.Type.BLOCK);
            } else {
                headBuilder.setType(headType);
            }
        }

        // After copyHeadStyleToTail with a head builder, tailBuilder is already the head builder,
        // so no tail builder is created here.
        if (tailBuilder == null) {
            tailBuilder = new ArrowEndBuilder(builderContext);
            tailBuilder.setLocation(tailLocation);
            tailBuilder.setAlignment(tailAlignment);
            Optional.ofNullable(tailLength).ifPresent(tailBuilder::setLength);
            Optional.ofNullable(tailWidth).ifPresent(tailBuilder::setWidth);
            if (!isTailStyleDefault() && tailType == null) {
                tailBuilder.setType(ArrowEndingStyle.Type.BLOCK);
            } else {
                tailBuilder.setType(tailType);
            }
        }

        // Runs last so the base can derive bounds from the collected points.
        super.preBuild();
    }

    @Override
    protected void validate() {
        if (result != null) {
            throw new IllegalStateException("Element has been already built.");
        }
        if(refId == null || refId.isBlank()) {
            throw new IllegalStateException("Undefined referenceId.");
        }
        // build() runs this before preBuild, so only locations set directly are checked here, not
        // ones taken from points.
        if(tailLocation == null) {
            throw new IllegalStateException("Can not build Arrow: tail location was not provided.");
        }

        if(headLocation == null) {
            throw new IllegalStateException("Can not build Arrow: head location was not provided.");
        }
    }

    @Override
    protected final Arrow buildGraphical() {

        ArrowEnding head = headBuilder.build();
        // A tail given the head's end builder gets its own ending at the tail location, with the
        // head's style, as an end builder builds only once.
        ArrowEnding tail = tailBuilder != headBuilder ? tailBuilder.build() : new ArrowEnding(tailLocation);
        // Copies the head style only when the tail shares the head's builder. A separately built
        // tail keeps its own style.
        if (tailBuilder == headBuilder) {
            head.getStyle().ifPresent(tail::setStyle);
        }

        Arrow arrow = builderContext.getGraphicalElementFactory().createArrow(refId, head, tail, type);

        ArcParams arcParams = null;
        // An explicit ArcParamsBuilder takes precedence, and the circular angle is used only when
        // none was given.
        if (arcParamsBuilder != null) {
            arcParams = arcParamsBuilder.build();
        }

        if (arcParams == null && circularArcAngle != null) {
            // Passes the head before the tail. An empty result leaves the arrow without arc
            // parameters.
            arcParams = ArcParamsTool.INSTANCE.calculateArcParamsFromCircularAngle(headLocation, tailLocation, circularArcAngle).orElse(null);
        }
        if (arcParams != null) {
            arrow.setArcParams(arcParams);
        }
        return arrow;
    }

    /**
     * Returns the type of the Arrow.
     * @return the ArrowType.
     */
    public Arrow.ArrowType getType() {
        return type;
    }
}
