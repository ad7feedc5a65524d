/*
 * Turns a CDXML curve, given as a string of space-separated coordinates, into one of three plain
 * graphical elements. preBuild parses the string into one point builder per X,Y pair.
 * buildGraphical then picks a delegate builder, hands it this builder's reference id, extra
 * properties and configurators, and returns what the delegate builds. If every point lies on the
 * other two points of its triplet, the curve has no real bends: it becomes a polygon when closed
 * or a path when open, keeping one point per triplet. Otherwise it becomes an SVG path of cubic
 * segments, with bounds taken from all the points.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.importers.cambridgesoft.cdxml.internal.CdxmlPointBuilder;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.tools.model.builders.AbstractGraphicalBuilder;
import com.beldetia.noam.tools.model.builders.AbstractReferenceableBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
Builds a CDXML curve as a polygon, a path or an SVG path, depending on its points.
 */
class CdxmlCurveDelegatingBuilder extends AbstractGraphicalBuilder<PlainGraphicalElement> {
    /**
     * Set only through setClosed; nothing resets it, so an instance stays closed once marked.
     */
    private boolean closed = false;
    /**
     * Raw coordinate text; validate rejects null and preBuild splits it on single spaces.
     */
    private String curvePoints;
    /**
     * Filled by preBuild with one builder per X,Y pair, in input order; every delegate method
     * reads it by index, so preBuild must have run first.
     */
    private List<CdxmlPointBuilder> pointBuilders;

    CdxmlCurveDelegatingBuilder(CdxmlBuilderContext builderContext) {
        super(builderContext);
        // This configurator is later copied onto whichever delegate is chosen, so color settings
        // reach the final element.
        addConfigurator(new CdxmlColorConfigurator(builderContext));
    }

    void setCurvePoints(String curvePoints) {
        this.curvePoints = curvePoints;
    }

    void setClosed() {
        closed = true;
    }

    @Override
    protected void preBuild() {
        // Splitting on one space means every token must parse as a number; two spaces in a row
        // give an empty token, which parseDouble rejects.
        List<Double> coords = Arrays.stream(curvePoints.split(" "))
                .map(Double::parseDouble).toList();
        if (coords.isEmpty()) {
            throw new IllegalStateException("No points for path.");
        }
        if (0 != coords.size() % 2) {
            throw new IllegalStateException("Coordinates don't come in pairs (probably a missing Y coordinate).");
        }
        // Six numbers make one triplet of points: 18 numbers pass as 9 points, while 14 pass the
        // pair check but fail here.
        if (0 != coords.size() % 6) {
            throw new IllegalStateException("Control points don't come in triplets (probably a missing control point).");
        }

        pointBuilders = new ArrayList<>();
        // Point i takes numbers 2i and 2i+1, so "1 2 3 4 5 6" gives the points (1,2), (3,4) and
        // (5,6).
        for (int i = 0; i < coords.size() / 2; i++) {
            CdxmlPointBuilder pointBuilder = new CdxmlPointBuilder((CdxmlBuilderContext) builderContext);
            pointBuilder.setX(coords.get(2 * i));
            pointBuilder.setY(coords.get(2 * i + 1));
            pointBuilders.add(pointBuilder);
        }

        super.preBuild();
    }

    @Override
    protected void validate() {
        // A builder builds at most once; a second build call fails here.
        if (result != null) {
            throw new IllegalStateException("Element has been already built.");
        }

        if (null == refId || refId.isBlank()) {
            throw new IllegalStateException("Undefined referenceId.");
        }

        if (null == curvePoints) {
            throw new IllegalStateException("Curve points are not defined.");
        }
    }

    @Override
    protected PlainGraphicalElement buildGraphical() {
        // A new delegate is made on each call, and the copies below carry this builder's settings
        // over to it.
        AbstractGraphicalBuilder<? extends PlainGraphicalElement> delegate = getDelegate();
        delegate.setReferenceId(refId);
        extraProperties.forEach(((AbstractReferenceableBuilder) delegate)::addExtraProperty);
        configurators.forEach(((AbstractReferenceableBuilder) delegate)::addConfigurator);

        return delegate.build();
    }

    private AbstractGraphicalBuilder<? extends PlainGraphicalElement> getDelegate() {
        if (isPath()) {
            if (closed) {
                return getPolygonBuilder();
            } else {
                return getPathBuilder();
            }
        }
        return getSvgPathBuilder();
    }

    private CdxmlCurveAsSvgPathBuilder getSvgPathBuilder() {
        CdxmlCurveAsSvgPathBuilder svgPathBuilder = new CdxmlCurveAsSvgPathBuilder(builderContext);
        svgPathBuilder.setValue(convertToPathDValue());
        svgPathBuilder.setBounds(calculateSvgPathBounds());

        return svgPathBuilder;
    }

    private Bounds calculateSvgPathBounds() {
        // Starting at the largest double and its negative lets the first point set all four
        // values. Control points count too, so the box can be larger than the drawn curve.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        for (CdxmlPointBuilder pointBuilder : pointBuilders) {
            Point calculatedPoint = pointBuilder.build();
            double x = calculatedPoint.getX();
            double y = calculatedPoint.getY();

            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }

        // The corners are built through new point builders from the same context that is used for
        // every other point of this element.
        CdxmlPointBuilder topLeftBuilder = new CdxmlPointBuilder((CdxmlBuilderContext) builderContext);
        topLeftBuilder.setX(minX);
        topLeftBuilder.setY(minY);
        CdxmlPointBuilder bottomRightBuilder = new CdxmlPointBuilder((CdxmlBuilderContext) builderContext);
        bottomRightBuilder.setX(maxX);
        bottomRightBuilder.setY(maxY);

        return new Bounds(topLeftBuilder.build(), bottomRightBuilder.build());
    }

    /**
     * The points are read in triplets, assumed here to be (control, point, control). The path
     * starts at index 1, then each C segment uses indices 3i+2, 3i+3 and 3i+4. Example: with 6
     * points the result is "M p1 C p2,p3,p4". The leading control point and the trailing one are
     * emitted only in the closing segment of a closed curve.
     */
    private String convertToPathDValue() {
        StringBuilder sb = new StringBuilder();
        // Index 1 is the middle of the first triplet. preBuild guarantees at least three points,
        // so this index exists.
        Point startPoint = pointBuilders.get(1).build();

        sb.append("M ");
        appendPoint(sb, startPoint);

        // With 9 points the loop runs twice, using indices 2,3,4 and then 5,6,7; index 8 is left
        // for the closing segment.
        for (int i = 0; i < (pointBuilders.size() / 3) - 1; i++) {
            Point startControlPoint = pointBuilders.get(3 * i + 2).build();
            Point endControlPoint = pointBuilders.get(3 * i + 3).build();
            Point endPoint = pointBuilders.get(3 * i + 4).build();

            sb.append(" C ");
            appendPoint(sb, startControlPoint);
            sb.append(" ");
            appendPoint(sb, endControlPoint);
            sb.append(" ");
            appendPoint(sb, endPoint);
        }

        // With 9 points this adds "C p8 p0 p1 Z", which returns the curve to its start.
        if (closed) {
            sb.append(" C ");
            appendPoint(sb, pointBuilders.get(pointBuilders.size() - 1).build());
            sb.append(" ");
            appendPoint(sb, pointBuilders.get(0).build());
            sb.append(" ");
            appendPoint(sb, startPoint);
            sb.append(" Z");
        }

        return sb.toString();
    }

    /**
     * Writes X and Y in Java's default double format, joined by a comma, for example "1.5,2.0".
     */
    private void appendPoint(StringBuilder sb, Point point) {
        sb.append(point.getX());
        sb.append(",");
        sb.append(point.getY());
    }

    private CdxmlCurveAsPolygonBuilder getPolygonBuilder() {
        CdxmlCurveAsPolygonBuilder polygonBuilder = new CdxmlCurveAsPolygonBuilder(builderContext);

        // Only the first point of each triplet is kept, because isPath found the other two equal
        // to it. With 9 points, indices 0, 3 and 6 remain.
        for (int i = 0; i < pointBuilders.size() / 3; i++) {
            polygonBuilder.addPoint(pointBuilders.get(3 * i));
        }

        return polygonBuilder;
    }

    private CdxmlCurveAsPathBuilder getPathBuilder() {
        CdxmlCurveAsPathBuilder pathBuilder = new CdxmlCurveAsPathBuilder(builderContext);

        // Keeps the same points as the polygon but leaves the path open.
        for (int i = 0; i < pointBuilders.size() / 3; i++) {
            pathBuilder.addPoint(pointBuilders.get(3 * i));
        }

        return pathBuilder;
    }

    private boolean isPath() {
        // A plain path: every point coincides with both of its control points
        if (0 != pointBuilders.size() % 3) {
            return false;
        }

        // Points closer than this distance count as the same point.
        double delta = 0.0000000001;

        for (int i = 0; i < (pointBuilders.size() / 3); i++) {
            Point a = pointBuilders.get(3*i).build();
            Point b = pointBuilders.get(3*i + 1).build();
            Point c = pointBuilders.get(3*i + 2).build();

            // A single triplet with any point farther than the tolerance sends the whole curve to
            // the SVG path builder.
            if (a.distance(b) > delta || a.distance(c) > delta) {
                return false;
            }
        }

        return true;
    }
}
