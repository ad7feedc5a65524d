package beldetia.marvin.modules.osx;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.image.ImageExportBaseUtil;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exchanges molecules as PDF on the clipboard (the native picture format on macOS). The exported
 * PDF carries the molecule source in comment lines after its end, so a PDF copied from here can be
 * pasted back as a molecule.
 */
public final class PDFExchange {

    private static final Logger LOG = LoggerFactory.getLogger(PDFExchange.class);

    private static final String SOURCE_FORMAT = "mrv";
    private static final String BEGIN = "%MoleculeSource-Begin";
    private static final String END = "%MoleculeSource-End";

    private PDFExchange() {
    }

    /**
     * @param mol the molecule
     * @param props the image properties ({@code width}, {@code height}, {@code scale},
     *              {@code transparent}), may be null
     * @return the PDF document, empty if the export failed
     */
    public static byte[] exportToPdf(Molecule mol, Properties props) {
        try {
            String fmt = ImageExportBaseUtil.createImageExporterParameter(props, "pdf", mol.getDocument());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(MolExporter.exportToBinFormat(mol, fmt));
            StringBuilder sb = new StringBuilder("\n").append(BEGIN).append('\n');
            for (String line : MolExporter.exportToFormat(mol, SOURCE_FORMAT).split("\r?\n")) {
                sb.append("% ").append(line).append('\n');
            }
            sb.append(END).append('\n');
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            return out.toByteArray();
        } catch (IOException | IllegalArgumentException e) {
            LOG.error("PDF export failed", e);
            return new byte[0];
        }
    }

    /**
     * @param pdf a PDF document, may be null
     * @return the molecule carried by the document, or null if it carries none
     */
    public static Molecule importFromPDF(InputStream pdf) {
        if (pdf == null) {
            return null;
        }
        try {
            String s = new String(pdf.readAllBytes(), StandardCharsets.UTF_8);
            int b = s.lastIndexOf(BEGIN);
            int e = b < 0 ? -1 : s.indexOf(END, b);
            if (e < 0) {
                return null;
            }
            StringBuilder src = new StringBuilder();
            for (String line : s.substring(b + BEGIN.length(), e).split("\r?\n")) {
                if (line.startsWith("% ")) {
                    src.append(line, 2, line.length()).append('\n');
                }
            }
            return MolImporter.importMol(src.toString());
        } catch (IOException e) {
            LOG.error("PDF import failed", e);
            return null;
        }
    }
}
