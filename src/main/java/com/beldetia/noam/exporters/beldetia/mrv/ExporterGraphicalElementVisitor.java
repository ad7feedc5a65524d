/*
 * Routes each graphical element to its writer: dispatchVisit calls accept on the element, which
 * calls back the matching visit overload. Supported kinds go to per-type exporters that share this
 * visitor's writer and id generator. Images, SVG paths, composites, polygons and rounded
 * rectangles are only logged at info level and produce no output.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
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
import com.beldetia.noam.model.utility.IdGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExporterGraphicalElementVisitor implements GraphicalElementVisitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExporterGraphicalElementVisitor.class);

    private final DocumentWriter writer;
    private final IdGenerator idGenerator;

    ExporterGraphicalElementVisitor(DocumentWriter writer) {
        this.writer = writer;
        // Each visitor gets one generator with prefix "o", so every element exported through the
        // same visitor draws its ids from that generator.
        idGenerator = new IdGenerator("o", 2);
    }

    @Override
    public void dispatchVisit(GraphicalElement visitable) {
        // The element's accept selects the visit overload for its runtime type, so callers can
        // pass any GraphicalElement.
        visitable.accept(this);
    }

    public void visit(TextBox textBox) {
        // Each supported element gets a new exporter that writes directly into the shared writer;
        // output order follows the order of dispatch.
        new TextBoxExporter(textBox, writer, idGenerator).export();
    }

    public void visit(Base64EncodedImage image) {
        // Nothing is written; the log line includes the image's whole encoded content as well as
        // its id.
        LOGGER.info("Mrv export of Base64EncodedImage is not supported. "
                + "The base64 encoded image (refId=\"{}\") with content \"{}\" is skipped.", image.getReferenceId(), image.getContent());
    }

    public void visit(UrlBasedImage image) {
        LOGGER.info("Mrv export of UrlBasedImage is not supported. "
                + "The url-based image (refId=\"{}\") with url \"{}\" is skipped.", image.getReferenceId(), image.getUrl());
    }

    public void visit(PlusSign plusSign) {
        new PlusSignExporter(plusSign, writer, idGenerator).export();
    }

    public void visit(SvgPath svgPath) {
        LOGGER.info("Mrv export of SvgPath is not supported. The graphical object with "
                + "refId=\"{}\" is skipped.", svgPath.getReferenceId());
    }

    public void visit(CompositeGraphicalElement composite) {
        LOGGER.info("Mrv export of Composite is not supported. The graphical object with "
                + "refId=\"{}\" is skipped.", composite.getReferenceId());
    }

    public void visit(Arc arc) {
        new ArcExporter(arc, writer, idGenerator).export();
    }

    public void visit(Arrow arrow) {
        new ArrowExporter(arrow, writer, idGenerator).export();
    }

    public void visit(Bracket bracket) {
        new BracketExporter(bracket, writer, idGenerator).export();
    }

    public void visit(Ellipse ellipse) {
        // Ellipses go to the circle exporter, with no separate handling here for unequal axes.
        new CircleExporter(ellipse, writer, idGenerator).export();
    }

    public void visit(Polygon polygon) {
        // Logged and skipped like the other unsupported kinds; the element leaves nothing in the
        // output.
        LOGGER.info("Mrv export of Polygon is not implemented yet. The graphical object with "
                + "refId=\"{}\" is skipped.", polygon.getReferenceId());
    }

    public void visit(Path polyLine) {
        // Any Path is written by the line exporter.
        new LineExporter(polyLine, writer, idGenerator).export();
    }

    public void visit(Rectangle rectangle) {
        new RectangleExporter(rectangle, writer, idGenerator).export();
    }

    public void visit(RoundedRectangle roundedRectangle) {
        LOGGER.info("Mrv export of RoundedRectangle is not implemented yet. The graphical object with "
                + "refId=\"{}\" is skipped.", roundedRectangle.getReferenceId());
    }
}
