package beldetia.marvin.io.image.exporter;

import beldetia.common.util.ColorParser;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Writes structures as images: png, jpeg, bmp, tiff and ppm. Each molecule becomes one image,
 * painted by the renderer.
 * <p>
 * Options, separated by commas: {@code w<pixels>} and {@code h<pixels>} (image size; the
 * structure is fitted in, and a missing side follows the structure), {@code scale<pixels per
 * Angstrom>} (at most this scale; {@link MolPainterCommon#DEFAULT_PAINT_SCALE} by default),
 * {@code #rrggbb} or {@code #aarrggbb} (background colour, white by default), {@code transbg}
 * (transparent background where the format has an alpha channel), and the options of
 * {@link MolExportModule}. For example {@code "png:w300,h200,#ffff00"}.
 * <p>
 * The vector graphics formats extend this class and write the same drawing through
 * {@link #write(Dimension, Consumer)}.
 */
public class ImageExport extends MolExportModule {

    /** Space around the structure, in pixels, on each side of an image without a given size. */
    private static final int MARGIN = 10;

    private int width;
    private int height;
    private double scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    private Color background = Color.WHITE;
    private boolean transparent;
    private String imageFormat;
    private String molSource;

    @Override
    public Object open(String fmtopts) throws MolExportException {
        width = 0;
        height = 0;
        scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
        background = Color.WHITE;
        transparent = false;
        Object header = super.open(fmtopts);
        if (getFormat() != null) {
            imageFormat = getFormat();
        }
        return header;
    }

    @Override
    protected int parseOption(String opts, int i) throws IllegalArgumentException {
        int j = super.parseOption(opts, i);
        if (j != i) {
            return j;
        }
        int end = opts.indexOf(',', i);
        end = end < 0 ? opts.length() : end;
        String opt = opts.substring(i, end).trim();
        if (opt.equals("transbg")) {
            transparent = true;
        } else if (opt.startsWith("#")) {
            background = ColorParser.parseColor(opt);
        } else if (opt.startsWith("scale")) {
            scale = Double.parseDouble(opt.substring(5));
        } else if (opt.matches("[wh]\\d+")) {
            int n = Integer.parseInt(opt.substring(1));
            if (opt.charAt(0) == 'w') {
                width = n;
            } else {
                height = n;
            }
        } else {
            return i;
        }
        return end;
    }

    /**
     * Paints the molecule and writes it in the format.
     *
     * @return the image as a byte array, or as a String for a text format
     */
    @Override
    public Object convert(Molecule mol) throws MolExportException {
        Molecule m = preconvert(mol);
        MDocument doc = m.getDocument() != null && m.getDocument().getMainMoleculeGraph() == m
                ? m.getDocument() : new MDocument(m.clone());
        MolPainter painter = new MolPainter(new MolPainterCommon());
        painter.setBackground(background);
        painter.setTransparent(transparent);
        painter.setScale(scale);
        painter.setBoundsFor(doc);
        if (width > 0 || height > 0) {
            painter.setScale(Math.min(scale, painter.maxScale(new Dimension(
                    width > 0 ? width : Integer.MAX_VALUE, height > 0 ? height : Integer.MAX_VALUE))));
        }
        Rectangle r = painter.getBoundsFor(doc);
        Dimension size = new Dimension(width > 0 ? width : r.width + 2 * MARGIN,
                height > 0 ? height : r.height + 2 * MARGIN);
        painter.setCentralized(true);
        painter.setScreen(size);
        painter.setBoundsFor(doc);
        return write(size, g -> painter.paintDocument(g, doc));
    }

    /**
     * Writes a drawing of the given size in the format. This class paints it on an image, filled
     * with the background unless it is transparent, and encodes it.
     *
     * @param size the size of the drawing in pixels
     * @param painting paints the drawing
     * @return the encoded image, a byte array
     */
    protected Object write(Dimension size, Consumer<Graphics2D> painting) throws MolExportException {
        String fmt = imageFormat != null ? imageFormat : "png";
        boolean alpha = transparent && (fmt.equals("png") || fmt.equals("tiff"));
        BufferedImage img = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
                alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (!alpha) {
            g.setColor(background);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        painting.accept(g);
        g.dispose();
        try {
            return fmt.equals("ppm") ? encodePpm(img) : encode(img, fmt);
        } catch (IOException e) {
            throw new MolExportException("Cannot write " + fmt + " image: " + e.getMessage(), e);
        }
    }

    private static byte[] encode(BufferedImage img, String fmt) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!ImageIO.write(img, fmt, bos)) {
            throw new IOException("No image writer for " + fmt);
        }
        return bos.toByteArray();
    }

    /**
     * Writes a binary portable pixmap (P6).
     */
    private static byte[] encodePpm(BufferedImage img) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] header = ("P6\n" + img.getWidth() + " " + img.getHeight() + "\n255\n")
                .getBytes(StandardCharsets.US_ASCII);
        bos.write(header, 0, header.length);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                bos.write(rgb >> 16 & 0xff);
                bos.write(rgb >> 8 & 0xff);
                bos.write(rgb & 0xff);
            }
        }
        return bos.toByteArray();
    }

    /**
     * Sets the format that {@link #doExportImage(Object, MProgressMonitor)} writes.
     *
     * @param format a format name or extension, such as "jpg"
     * @return the name of the format, as the format list has it
     */
    public String modifyFormat(String format) {
        MFileFormat f = MFileFormatUtil.getFormat(format);
        imageFormat = f != null ? f.getName() : format;
        return imageFormat;
    }

    /**
     * Sets the molecule source (in any format the importer recognises) that
     * {@link #doExportImage(Object, MProgressMonitor)} paints when it is given no image.
     */
    public void setMolSource(String source) {
        molSource = source;
    }

    /**
     * Writes an image, or the molecule source when the object is not an image, in the format
     * set by {@link #modifyFormat(String)} or {@link #open(String)}, with the options of the last
     * {@link #open(String)}.
     *
     * @param img an AWT image
     * @param pm progress monitor; not used, the image is written in one step
     * @return the bytes to save
     * @throws IOException if the image cannot be written
     */
    public byte[] doExportImage(Object img, MProgressMonitor pm) throws IOException {
        Object o;
        if (img instanceof Image i) {
            Dimension size = new Dimension(i.getWidth(null), i.getHeight(null));
            o = write(size, g -> g.drawImage(i, 0, 0, null));
        } else if (molSource != null) {
            o = convert(MolImporter.importMol(molSource));
        } else {
            throw new IOException("Not an image: " + img);
        }
        return o instanceof byte[] b ? b : ((String) o).getBytes(StandardCharsets.UTF_8);
    }
}
