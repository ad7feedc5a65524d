package beldetia.marvin.io.formats.vectgraphics;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.image.exporter.ImageExport;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

import org.freehep.graphicsio.pdf.PDFGraphics2D;

/**
 * Writes structures as PDF documents, one document per structure, drawn with FreeHEP's PDF
 * graphics. The options are those of {@link ImageExport}. Printing writes several pages into
 * one document with {@link #createPdfDocument}, {@link #openPage}, {@link #closePage} and
 * {@link #endExport}.
 */
public class PdfExport extends ImageExport {

    /**
     * @return the PDF document, a byte array
     */
    @Override
    protected Object write(Dimension size, Consumer<Graphics2D> painting) throws MolExportException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PDFGraphics2D g = createPdfDocument(bos, size, false);
        painting.accept(g);
        endExport(g);
        return bos.toByteArray();
    }

    /**
     * Starts a PDF document.
     *
     * @param out the stream the document is written to
     * @param size the size of the drawing
     * @param multiPage true to add pages with {@link #openPage} and {@link #closePage}; false for
     *                  one page, open at once
     * @return the graphics to draw on
     */
    public PDFGraphics2D createPdfDocument(OutputStream out, Dimension size, boolean multiPage) {
        PDFGraphics2D g = new PDFGraphics2D(out, size);
        g.setMultiPage(multiPage);
        g.startExport();
        return g;
    }

    /**
     * Starts a page of a multi-page document.
     *
     * @param title the page's title
     */
    public void openPage(PDFGraphics2D g, Dimension size, String title) throws IOException {
        g.openPage(size, title);
    }

    /**
     * Ends a page of a multi-page document.
     */
    public void closePage(PDFGraphics2D g) throws IOException {
        g.closePage();
    }

    /**
     * Ends the document and writes its trailer.
     */
    public void endExport(PDFGraphics2D g) {
        g.endExport();
    }
}
