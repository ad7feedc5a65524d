package beldetia.marvin.modules.datatransfer;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the clipboard formats. A subclass sets its flavor (and an extra flavor for a native
 * format) and its Marvin format. When a molecule was set, the transferable puts it on the
 * clipboard ({@link #getDataToClipboard}); when clipboard contents were set, it reads a molecule
 * from them ({@link #getDataFromClipboard}).
 */
public abstract class MarvinTransferable implements MTransferable {

    private static final Logger LOG = LoggerFactory.getLogger(MarvinTransferable.class);

    protected DataFlavor flavor;
    protected DataFlavor extraFlavor;
    protected String format;
    protected Molecule molecule;
    protected Properties properties;
    protected Transferable transfer;

    @Override
    public void setMolecule(Molecule mol) {
        molecule = mol;
    }

    @Override
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void setTransfer(Transferable transfer) {
        this.transfer = transfer;
    }

    @Override
    public boolean isInputAvailable() {
        return true;
    }

    /**
     * Registers nothing: the flavor of the base format is a standard one.
     */
    @Override
    public void registerNativeNames() {
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{flavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flv) {
        return flavor != null && flavor.equals(flv);
    }

    /**
     * @return the molecule read from the clipboard contents, or the data put on the clipboard for
     *         the molecule
     */
    @Override
    public Object getTransferData(DataFlavor flv) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flv)) {
            throw new UnsupportedFlavorException(flv);
        }
        return transfer != null ? getDataFromClipboard(flv) : getDataToClipboard(flv);
    }

    /**
     * @param flv the flavor asked for
     * @return the data of the molecule in the flavor
     */
    protected abstract Object getDataToClipboard(DataFlavor flv);

    /**
     * @param flv the flavor offered
     * @return the molecule read from the clipboard contents, or null
     * @throws IOException if the contents cannot be read
     */
    protected abstract Object getDataFromClipboard(DataFlavor flv) throws IOException;

    /**
     * @return a new stream of the clipboard contents in the extra flavor when offered, else in
     *         the flavor; text is encoded in UTF-8 and images as PNG. Null if there is nothing to
     *         read.
     */
    protected InputStream getInputStreamFromClipboard() {
        if (transfer == null) {
            return null;
        }
        DataFlavor f = extraFlavor != null && transfer.isDataFlavorSupported(extraFlavor) ? extraFlavor : flavor;
        try {
            Object data = transfer.getTransferData(f);
            if (data instanceof InputStream) {
                return (InputStream) data;
            }
            if (data instanceof String) {
                return new ByteArrayInputStream(((String) data).getBytes(StandardCharsets.UTF_8));
            }
            if (data instanceof byte[]) {
                return new ByteArrayInputStream((byte[]) data);
            }
            if (data instanceof Reader) {
                StringWriter w = new StringWriter();
                ((Reader) data).transferTo(w);
                return new ByteArrayInputStream(w.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (data instanceof Image) {
                return new ByteArrayInputStream(toPng((Image) data));
            }
        } catch (UnsupportedFlavorException | IOException e) {
            LOG.debug("Cannot read the clipboard as {}", f, e);
        }
        return null;
    }

    private static byte[] toPng(Image img) throws IOException {
        RenderedImage ri;
        if (img instanceof RenderedImage) {
            ri = (RenderedImage) img;
        } else {
            BufferedImage bi = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)),
                    BufferedImage.TYPE_INT_ARGB);
            bi.getGraphics().drawImage(img, 0, 0, null);
            ri = bi;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(ri, "png", out);
        return out.toByteArray();
    }

    /**
     * Reads a molecule in the transferable's format; "source" and "file" let the importer
     * recognize the format.
     *
     * @param is the stream
     * @return the molecule, or null if none can be read
     */
    protected Object createMoleculeFromInputStream(InputStream is) {
        String fmt = "source".equals(format) || "file".equals(format) ? null : format;
        try (MolImporter importer = new MolImporter(is, fmt)) {
            return importer.read();
        } catch (IOException | RuntimeException e) {
            LOG.debug("Cannot read a molecule as {}", format, e);
            return null;
        }
    }
}
