/*
 * Moves molecules through the clipboard as pictures. On copy, it renders the molecule with
 * MolExporter into image bytes in the current format. On paste, it reads an image back into a
 * molecule through an image-recognition importer, with OSRA as a fallback. The flavor, format and
 * importer name are set in the constructor, and subclasses may replace them. The inherited
 * molecule and properties fields feed both directions.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.image.importer.osrtool.OSRA;
import beldetia.marvin.modules.datatransfer.MarvinTransferable;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;
import beldetia.util.ImageExportUtil;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

public class ImageTransferable extends MarvinTransferable {

    //property for the external image importer used
    protected String imageImporterFormatName;

    public ImageTransferable() {
        flavor = DataFlavor.imageFlavor;
        format = "jpeg";
        imageImporterFormatName = "osraimage";
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flv) {
        if (extraFlavor != null) {
            return extraFlavor.equals(flv) || super.isDataFlavorSupported(flv);
        } else {
            return super.isDataFlavorSupported(flv);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // The reported list is the main flavor alone, or the main flavor followed by extraFlavor
        // when one is set. For example, an extraFlavor gives an array of length 2.
        int count = 1;
        if (extraFlavor != null) {
            count++;
        }

        DataFlavor[] ret = new DataFlavor[count];
        ret[0] = flavor;
        if (extraFlavor != null) {
            ret[1] = extraFlavor;
        }

        return ret;
    }

    public ByteArrayInputStream createGraphicsStream(String fmt) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // The caller's properties are copied first, so scaling width and height never changes the
        // shared table.
        Properties props = copyProperties(properties);
        scalePropertiesToScreenSize(props);

        // The export parameter string is built from the scaled copy, the target format and the
        // molecule's document.
        String params = ImageExportUtil.createImageExporterParameter(props, fmt, molecule.getDocument());

        try {
            MolExporter exporter = new MolExporter(outputStream, params);
            exporter.write(molecule);
            exporter.close();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        byte data[] = outputStream.toByteArray();

        if (data != null) {
            return new ByteArrayInputStream(data);
        }
        return null;
    }

    private Properties copyProperties(Properties properties) {
        Properties props = new Properties();
        if (properties != null) {
            for (Object o : properties.keySet()) {
                // Every value is turned into its String form, so the scaled copy holds only
                // strings.
                props.setProperty(o.toString(), properties.get(o).toString());
            }
        }
        return props;
    }

    private void scalePropertiesToScreenSize(Properties properties) {
        scalePixels("width", properties);
        scalePixels("height", properties);
    }

    private void scalePixels(String key, java.util.Properties properties) {
        if (properties.get(key) != null) {
            double pixels = getDoubleFromProperties(key);
            // The value is read from the original properties field, not from the copy, so repeated
            // calls do not compound. It is multiplied by DEFAULT_PAINT_SCALE/18 and truncated
            // toward zero. For example, 200 with a ratio of 1.5 gives "300".
            pixels *= (MolPainterCommon.DEFAULT_PAINT_SCALE / 18.0);
            properties.setProperty(key, String.valueOf(((int) pixels)));
        }
    }

    double getDoubleFromProperties(String key) {
        // Values that are Double, String or Integer are accepted, and any other type or a missing
        // key gives 0. A non-numeric string throws NumberFormatException.
        double pixels = 0;
        Object object = properties.get(key);
        if (object instanceof Double) {
            pixels = (Double) object;
        } else if (object instanceof String) {
            pixels = Double.parseDouble((String) object);
        } else if (object instanceof Integer) {
            pixels = (Integer) object;
        }
        return pixels;
    }

    @Override
    protected Object getDataToClipboard(DataFlavor flv) {
        // The graphics stream is built before the flavor is checked, so it is rendered even when
        // the request ends in the empty stream.
        ByteArrayInputStream stream = createGraphicsStream(format);
        // extraFlavor receives the raw encoded bytes, while the image flavor receives a decoded
        // image. ImageIO.read yields null when no reader accepts the bytes.
        if (flv.equals(extraFlavor)) {
            return stream;
        } else if (flv.equals(flavor)) {
            try {
                return ImageIO.read(stream);
            } catch (IOException e) {
            }
        }
        // Any other flavor, or a failure while decoding, falls through to an empty stream.
        return new ByteArrayInputStream(new byte[]{});
    }

    @Override
    protected Object getDataFromClipboard(DataFlavor flv) throws IOException {
        Molecule mol = null;
        if (flv.equals(extraFlavor) || flv.equals(flavor)) {
            try {
                String opts = imageImporterFormatName;
                MolImporter importer;
                if (properties != null
                        && properties.getProperty("imageImportServiceURL") != null
                        && !properties.getProperty("imageImportServiceURL").isEmpty()) {
                    // Colons in the URL, such as the one after the scheme, are escaped to %3A.
                    // This keeps them apart from the ':' that joins the format name to its option.
                    opts += ":imageImportServiceURL=" + properties.getProperty("imageImportServiceURL").replace(":", "%3A");
                    File f = File.createTempFile("marvin_clipboard", "tempmol");
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        copy(getInputStreamFromClipboard(), out);
                    }
                    importer = new MolImporter(f, opts);
                } else {
                    importer = new MolImporter(getInputStreamFromClipboard(), opts);
                }
                mol = importer.read();
                importer.close();
                // If the first importer finds nothing, the clipboard stream is fetched again and
                // passed through OSRA as SDF, but only when OSRA is present.
                if (mol == null && OSRA.isAvailable()) {
                    mol = MolImporter.importMol(OSRA.readSDFFromStream(getInputStreamFromClipboard()));
                }
                return mol;
            } catch (MolFormatException e) {
                // Unparseable content returns null, so a failed paste does not throw.
                return null;
            }
        }

        return null;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len = 0;
        // Data is copied in 1024-byte chunks until read reports end of stream with -1. Neither
        // stream is closed here.
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
    }

}
