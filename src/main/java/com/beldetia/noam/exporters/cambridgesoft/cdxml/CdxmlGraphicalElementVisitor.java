/*
 * Sends each graphical element to a newly built exporter for its kind, and all of them share one
 * CdxmlExporterContext, so output goes to one writer and IDs come from one manager. dispatchVisit
 * starts the double dispatch through accept. Each visit exports at once, so elements are written
 * in the order they are visited. URL-based images, SVG paths and composite elements produce no
 * output.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CDXML element visitor that starts graphical element exporter process.
 *
 */
class CdxmlGraphicalElementVisitor implements GraphicalElementVisitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdxmlGraphicalElementVisitor.class);

    private final CdxmlExporterContext context;

    /**
     * The context is held, not copied, so exporters built later see whatever location shift it
     * carries at that moment.
     */
    CdxmlGraphicalElementVisitor(CdxmlExporterContext context) {
        this.context = context;
    }

    @Override
    public void visit(Arc arc) {
        // Each call builds a new exporter, so no exporter state carries over from one element to
        // the next.
        new ArcExporter(arc, context).export();
    }

    @Override
    public void visit(Arrow arrow) {
        new ArrowExporter(arrow, context).export();
    }

    @Override
    public void visit(Bracket bracket) {
        new BracketExporter(bracket, context).export();
    }

    @Override
    public void visit(Ellipse ellipse) {
        new EllipseExporter(ellipse, context).export();
    }

    @Override
    public void visit(Polygon polygon) {
        new PolygonExporter(polygon, context).export();
    }

    @Override
    public void visit(Path path) {
        // Exactly two points make a straight line; any other count, including fewer than two, is
        // exported as a curve.
        if (2 == path.getPoints().size()) {
            new PathAsLineExporter(path, context).export();
        } else {
            new PathAsCurveExporter(path, context).export();
        }
    }

    @Override
    public void visit(Rectangle rectangle) {
        new RectangleExporter(rectangle, context).export();
    }

    @Override
    public void visit(RoundedRectangle roundedRectangle) {
        new RoundedRectangleExporter(roundedRectangle, context).export();
    }

    @Override
    public void visit(TextBox textBox) {
        new TextBoxExporter(textBox, context).export();
    }

    @Override
    public void visit(Base64EncodedImage base64EncodedImage) {
        // An IllegalArgumentException from decoding or exporting the image is logged and the image
        // is skipped, so the remaining elements are still exported.
        try {
            ImageDataDecoder decoder = new ImageDataDecoder(base64EncodedImage);
            new ImageExporter(decoder, context).export();
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Image data cannot be exported");
        }
    }

    @Override
    public void visit(UrlBasedImage urlBasedImage) {
        // Currently not exported.
    }

    @Override
    public void visit(PlusSign plusSign) {
        new PlusSignExporter(plusSign, context).export();
    }

    @Override
    public void visit(SvgPath svgPath) {
        // Currently not exported.
    }

    @Override
    public void visit(CompositeGraphicalElement compositeGraphicalElement) {
        // Currently not exported.
    }

    @Override
    public void dispatchVisit(GraphicalElement graphicalElement) {
        // accept calls back the visit overload that matches the element's runtime type.
        graphicalElement.accept(this);
    }
}
