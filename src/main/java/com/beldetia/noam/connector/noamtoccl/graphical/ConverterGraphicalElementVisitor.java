/*
 * Visitor that picks the converter for an element's concrete type and keeps its output.
 * dispatchVisit rejects null and calls accept, which calls back the matching visit overload; each
 * supported overload builds a new converter with the shared mediator and stores its result in
 * converted. Base64 images, URL images and SVG paths only log a warning, and composites do
 * nothing, so all four leave converted as it was. getConverted wraps the stored result; a second
 * dispatch on the same instance overwrites it only for supported types and otherwise leaves the
 * earlier result in place.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MObject;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.Base64EncodedImage;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.model.graphical.Ellipse;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.Path;
import com.beldetia.noam.model.graphical.PlusSign;
import com.beldetia.noam.model.graphical.Polygon;
import com.beldetia.noam.model.graphical.Rectangle;
import com.beldetia.noam.model.graphical.RoundedRectangle;
import com.beldetia.noam.model.graphical.SvgPath;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.graphical.UrlBasedImage;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConverterGraphicalElementVisitor implements GraphicalElementVisitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConverterGraphicalElementVisitor.class);

    private final Mediator mediator;

    /**
     * Result of the last supported visit; it stays null when the element was unsupported or its
     * converter returned null.
     */
    private MObject converted;

    ConverterGraphicalElementVisitor(Mediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Empty when no converter ran or the converter returned null, for example for an arc without
     * arc parameters.
     */
    Optional<MObject> getConverted() {
        return Optional.ofNullable(converted);
    }

    @Override
    public void visit(Arc noamObject) {
        // A new converter is built on each visit, and every one is bound to the same mediator.
        converted = new NoamArcConverter(mediator).convert(noamObject);
    }

    @Override
    public void visit(Arrow noamObject) {
        converted = new NoamArrowConverter(mediator).convert(noamObject);
    }

    @Override
    public void visit(Bracket noamObject) {
        converted = new NoamBracketConverter(mediator).convert(noamObject);
    }

    @Override
    public void visit(Ellipse noamObject) {
        converted = new NoamEllipseConverter(mediator).convert(noamObject);
    }

    @Override
    public void visit(Polygon noamObject) {
        converted = new NoamPolygonConverter(mediator).convert(noamObject);
    }

    @Override
    public void visit(Path noamObject) {
        converted = new NoamPathConverter(mediator).convert(noamObject);
    }

    @Override
    public void visit(Rectangle noamRectangle) {
        converted = new NoamRectangleConverter(mediator).convert(noamRectangle);
    }

    @Override
    public void visit(RoundedRectangle noamRoundedRectangle) {
        converted = new NoamRoundedRectangleConverter(mediator).convert(noamRoundedRectangle);
    }

    @Override
    public void visit(TextBox noamTextBox) {
        converted = new NoamTextBoxConverter(mediator).convert(noamTextBox);
    }

    /**
     * {@link Base64EncodedImage} Is not supported in CCl.
     */
    @Override
    public void visit(Base64EncodedImage noamImage) {
        // not supported so we ignore it only a message is logged
        LOGGER.warn("NOAM graphical element is not supported in CCL: {}", noamImage);
    }

    /**
     * {@link UrlBasedImage} Is not supported in CCl.
     */
    @Override
    public void visit(UrlBasedImage noamImage) {
        // not supported so we ignore it only a message is logged
        LOGGER.warn("NOAM graphical element is not supported in CCL: {}", noamImage);
    }

    /**
     * Plus signs always produce a reaction sign, even when they have no bounds.
     */
    @Override
    public void visit(PlusSign noamPlusSign) {
        converted = new NoamPlusSignConverter(mediator).convert(noamPlusSign);
    }

    /**
     * SVG paths, like both image types, produce no CCL object, so getConverted stays empty.
     */
    @Override
    public void visit(SvgPath noamSvgPath) {
        // not supported so we ignore it only a message is logged
        LOGGER.warn("NOAM graphical element is not supported in CCL: {}", noamSvgPath);
    }

    /**
     * Composites produce no CCL object here, so getConverted stays empty for them.
     */
    @Override
    public void visit(CompositeGraphicalElement composite) {
        // nothing to do
    }

    @Override
    public void dispatchVisit(GraphicalElement graphicalElement) {
        // Null is rejected up front because the next step calls accept on the element itself.
        if (graphicalElement == null) {
            throw new IllegalArgumentException("Null graphical element is not allowed");
        }
        graphicalElement.accept(this);
    }

}
