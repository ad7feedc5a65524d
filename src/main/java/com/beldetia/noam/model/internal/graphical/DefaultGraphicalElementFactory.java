/*
 * Singleton through which callers create graphical elements without reaching the package-private
 * implementation classes. Each method is a single constructor call with no checks of its own.
 * Argument checks, such as the polygon's minimum point count or the composite's non-empty
 * components, happen in the constructors and surface here as IllegalArgumentException.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.model.graphical.Ellipse;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElementFactory;
import com.beldetia.noam.model.graphical.Path;
import com.beldetia.noam.model.graphical.PlusSign;
import com.beldetia.noam.model.graphical.Polygon;
import com.beldetia.noam.model.graphical.Rectangle;
import com.beldetia.noam.model.graphical.RoundedRectangle;
import com.beldetia.noam.model.graphical.SvgPath;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;

/**
 * Default implementation of {@link GraphicalElementFactory}.
 *
 */
public enum DefaultGraphicalElementFactory implements GraphicalElementFactory {
    INSTANCE;

    /**
     * The path constructor copies the points, so later edits to the caller's list do not reach the
     * path.
     */
    @Override
    public Path createPath(String referenceId, List<Point> points) {
        return new DefaultPath(referenceId, points);
    }

    /**
     * Fails for fewer than three points; for example, a two-point list throws, while three points
     * succeed.
     */
    @Override
    public Polygon createPolygon(String referenceId, List<Point> points) {
        return new DefaultPolygon(referenceId, points);
    }

    @Override
    public Rectangle createRectangle(String referenceId, Bounds bounds) {
        return new DefaultRectangle(referenceId, bounds);
    }

    /**
     * Arc width and height are stored as given, without range checks.
     */
    @Override
    public RoundedRectangle createRoundedRectangle(String referenceId, Bounds bounds, double arcWidth,
            double arcHeight) {
        return new DefaultRoundedRectangle(referenceId, bounds, arcWidth, arcHeight);
    }

    @Override
    public Ellipse createEllipse(String referenceId, Bounds bounds) {
        return new DefaultEllipse(referenceId, bounds);
    }

    /**
     * The bracket constructor checks only the reference id, so bounds, type and orientation are
     * stored even when null.
     */
    @Override
    public Bracket createBracket(String referenceId, Bounds bounds, Bracket.BracketType bracketType,
            Bracket.BracketOrientation orientation) {
        return new DefaultBracket(referenceId, bounds, bracketType, orientation);
    }

    /**
     * Head, tail and type are stored as given; arc parameters start unset and are set later on the
     * arrow.
     */
    @Override
    public Arrow createArrow(String referenceId, ArrowEnding head, ArrowEnding tail, Arrow.ArrowType arrowType) {
        return new DefaultArrow(referenceId, head, tail, arrowType);
    }

    @Override
    public TextBox createTextBox(String referenceId, Bounds bounds, List<Paragraph> paragraphs) {
        return new DefaultTextBox(referenceId, bounds, paragraphs);
    }

    @Override
    public Arc createArc(String referenceId, Point start, Point end, ArcParams params) {
        return new DefaultArc(referenceId, start, end, params);
    }

    /**
     * The arguments are reordered here, because the constructor takes content before bounds; it
     * rejects null for either.
     */
    @Override
    public DefaultBase64EncodedImage createBase64EncodedImage(String referenceId, Bounds bounds, String content) {
        return new DefaultBase64EncodedImage(referenceId, content, bounds);
    }

    /**
     * The same reordering applies, with the URL passed before the bounds.
     */
    @Override
    public DefaultUrlBasedImage createUrlBasedImage(String referenceId, Bounds bounds, String url) {
        return new DefaultUrlBasedImage(referenceId, url, bounds);
    }

    @Override
    public PlusSign createPlusSign(String referenceId, Bounds bounds) {
        return new DefaultPlusSign(referenceId, bounds);
    }

    @Override
    public SvgPath createSvgPath(String referenceId, Bounds bounds, String value) {
        return new DefaultSvgPath(referenceId, bounds, value);
    }

    /**
     * The composite copies the components and rejects a null or empty list.
     */
    @Override
    public CompositeGraphicalElement createComposite(String referenceId, List<GraphicalElement> components) {
        return new DefaultComposite(referenceId, components);
    }
}
