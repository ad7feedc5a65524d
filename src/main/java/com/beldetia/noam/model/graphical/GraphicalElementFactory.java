package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;

/**
 * A factory for object of implementations of derived interfaces of {@link GraphicalElement}
 */
public interface GraphicalElementFactory {

    /**
     * Creates a new Path from the given 2 dimensional Points.
     *
     * @param referenceId the reference id of the object
     * @param points the points from which the path will be created
     * @return a new Path object with the given Points
     */
    Path createPath(String referenceId, List<Point> points);

    /**
     * Creates a new Polygon from the given 2 dimensional Points.
     *
     * @param referenceId the reference id of the object
     * @param points the points from which the polygon will be created
     * @return a new Polygon object with the given Points
     */
    Polygon createPolygon(String referenceId, List<Point> points);

    /**
     * Creates a new Rectangle element from the given Bounds.
     *
     * @param referenceId the reference id of the object
     * @param bounds used for describing the rectangle's position.
     * @return a new Rectangle element
     */
    Rectangle createRectangle(String referenceId, Bounds bounds);

    /**
     * Creates a new RoundedRectangle element from the given Bounds.
     *
     * @param referenceId the reference id of the object
     * @param bounds used for describing the rectangle's position
     * @param rx the radius of the rectangle arc in the x axis
     * @param ry the radius of the rectangle arc in the y axis
     * @return a new RoundedRectangle element
     */
    RoundedRectangle createRoundedRectangle(String referenceId, Bounds bounds, double rx, double ry);

    /**
     * Creates a new Ellipse element from the given Bounds.
     *
     * @param referenceId the reference id of the object
     * @param bounds used for describing the ellipse's position
     * @return a new Ellipse element
     */
    Ellipse createEllipse(String referenceId, Bounds bounds);

    /**
     * Creates a new Bracket element from the given Bounds, Type and Orientation.
     *
     * @param referenceId the reference id of the object
     * @param bounds describes the bracket's bounds
     * @param bracketType the type of the bracket
     * @param orientation the orientation of the bracket
     * @return a new Bracket element
     */
    Bracket createBracket(String referenceId, Bounds bounds, Bracket.BracketType bracketType, Bracket.BracketOrientation orientation);

    /**
     * Creates a new Arrow element from the given two {@link ArrowEnding}, and an {@link Arrow.ArrowType}.
     *
     * @param referenceId the reference id of the object
     * @param head the head of the arrow
     * @param tail the tail of the arrow
     * @param arrowType the type of the arrow
     * @return a new Arrow element
     */
    Arrow createArrow(String referenceId, ArrowEnding head, ArrowEnding tail, Arrow.ArrowType arrowType);

    /**
     * Creates  new TextBox element.
     *
     * @param referenceId the reference id of the object
     * @param bounds describes the bounds of this text box
     * @param paragraphs a list of paragraphs
     * @return a new TextBox element
     */
    TextBox createTextBox(String referenceId, Bounds bounds, List<Paragraph> paragraphs);

    /**
     * Creates a new Arc element from the given element a start point, and an end point.
     *
     * @param referenceId the reference id of the object
     * @param start the start point of the arc
     * @param end the end point of the arc with an angle
     * @param arcParams the arc parameters
     * @return a new Arc element
     */
    Arc createArc(String referenceId, Point start, Point end, ArcParams arcParams);

    /**
     * Creates a new Base64 image element.
     *
     * @param referenceId the reference id of the object
     * @param bounds the bounds of this image element
     * @param content the base64 image content
     * @return a new Base64 image element
     */
    Base64EncodedImage createBase64EncodedImage(String referenceId, Bounds bounds, String content);

    /**
     * Creates a new URL based image element.
     *
     * @param referenceId the reference id of the object
     * @param bounds the bounds of the image to be created
     * @param url the URL of the image
     * @return a new URL base image element
     */
    UrlBasedImage createUrlBasedImage(String referenceId, Bounds bounds, String url);

    /**
     * Creates a new {@link PlusSign}
     *
     * @param referenceId the reference id of the object
     * @param bounds the bounds of the plus sign to be created
     * @return a new plus sign
     */
    PlusSign createPlusSign(String referenceId, Bounds bounds);

    /**
     * Creates a new {@link SvgPath}.
     *
     * @param referenceId the reference id of the object
     * @param bounds the bounds of the SvgPath to be created
     * @param pathData the data describing the Svg Path
     * @return a new SvgPath
     */
    SvgPath createSvgPath(String referenceId, Bounds bounds, String pathData);

    /**
     * Creates a new {@link CompositeGraphicalElement}
     *
     * @param referenceId the reference id of the object
     * @param components the elements of the composite {@link CompositeGraphicalElement}
     * @return a new CompositeGraphicalElement
     */
    CompositeGraphicalElement createComposite(String referenceId, List<GraphicalElement> components);

}
