/*
 * Singleton factory that builds stub elements. Every create method ignores all of its arguments,
 * including the reference id, points, bounds and content, and returns a new stub of the requested
 * type on each call. The results keep none of the given data, so shapes such as NoOpRectangle or
 * NoOpTextBox report empty or default values rather than what the caller passed.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;

public enum NoOpGraphicalElementFactory implements GraphicalElementFactory {

    /**
     * Sole instance; the enum gives one shared factory that holds no state.
     */
    INSTANCE;

    @Override
    public Path createPath(String referenceId, List<Point> points) {
        return new NoOpPath();
    }

    @Override
    public Polygon createPolygon(String referenceId, List<Point> points) {
        return new NoOpPolygon();
    }

    @Override
    public Rectangle createRectangle(String referenceId, Bounds bounds) {
        return new NoOpRectangle();
    }

    /**
     * Arc width and height are dropped, so the result reports 0.0 for both.
     */
    @Override
    public RoundedRectangle createRoundedRectangle(String referenceId, Bounds bounds,
            double arcWidth, double arcHeight) {
        return new NoOpRoundedRectangle();
    }

    @Override
    public Ellipse createEllipse(String referenceId, Bounds bounds) {
        return new NoOpEllipse();
    }

    /**
     * The requested type and orientation are ignored; the result always reports round with double
     * orientation.
     */
    @Override
    public Bracket createBracket(String referenceId, Bounds bounds, Bracket.BracketType bracketType,
            Bracket.BracketOrientation orientation) {
        return new NoOpBracket();
    }

    @Override
    public Arrow createArrow(String referenceId, ArrowEnding head, ArrowEnding tail, Arrow.ArrowType arrowType) {
        return new NoOpArrow();
    }

    @Override
    public TextBox createTextBox(String referenceId, Bounds bounds, List<Paragraph> paragraphs) {
        return new NoOpTextBox();
    }

    @Override
    public Arc createArc(String referenceId, Point start, Point end, ArcParams params) {
        return new NoOpArc();
    }

    @Override
    public Base64EncodedImage createBase64EncodedImage(String referenceId, Bounds bounds, String content) {
        return new NoOpBase64EncodedImage();
    }

    @Override
    public UrlBasedImage createUrlBasedImage(String referenceId, Bounds bounds, String url) {
        return new NoOpUrlBasedImage();
    }

    @Override
    public PlusSign createPlusSign(String referenceId, Bounds bounds) {
        return new NoOpPlusSign();
    }

    @Override
    public SvgPath createSvgPath(String referenceId, Bounds bounds, String value) {
        return new NoOpSvgPath();
    }

    /**
     * The components list is dropped, so getComponents on the result is empty.
     */
    @Override
    public CompositeGraphicalElement createComposite(String referenceId,
            List<GraphicalElement> components) {
        return new NoOpComposite();
    }

}
