package beldetia.marvin.io.formats.vectgraphics;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.image.exporter.ImageExport;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.StringWriter;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * Writes structures as SVG documents, drawn with Batik's SVG generator. The options are those of
 * {@link ImageExport}.
 */
public class SvgExport extends ImageExport {

    private static final String SVG_NS = "http://www.w3.org/2000/svg";

    /**
     * @return the SVG document, a String
     */
    @Override
    protected Object write(Dimension size, Consumer<Graphics2D> painting) throws MolExportException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .getDOMImplementation().createDocument(SVG_NS, "svg", null);
            SVGGraphics2D g = new SVGGraphics2D(doc);
            g.setSVGCanvasSize(size);
            painting.accept(g);
            StringWriter w = new StringWriter();
            g.stream(w, true);
            return w.toString();
        } catch (ParserConfigurationException | IOException e) {
            throw new MolExportException("Cannot write SVG: " + e.getMessage(), e);
        }
    }
}
