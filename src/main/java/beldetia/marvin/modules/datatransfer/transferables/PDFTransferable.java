/*
 * Sends and receives molecules as PDF documents, reusing the image transferable's flavor
 * reporting. PDFExchange performs the actual conversion in both directions. The application/pdf
 * flavor is registered under the platform's native clipboard name.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.modules.osx.PDFExchange;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFTransferable extends ImageTransferable {

    private static final Logger LOG = LoggerFactory.getLogger(PDFTransferable.class);

    public PDFTransferable() {
        try {
            flavor = new java.awt.datatransfer.DataFlavor("application/pdf");
        } catch (ClassNotFoundException e) {
            LOG.error("ClassNotFoundException", e);
        }
        format = "pdf";
    }

    @Override
    public void registerNativeNames() {
        SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
        // macOS names PDF clipboard data with the type identifier "com.adobe.pdf", and other
        // systems use the name "PDF".
        if (BasicEnvironment.isMacOs()) {
            map.addUnencodedNativeForFlavor(flavor, "com.adobe.pdf");
            map.addFlavorForUnencodedNative("com.adobe.pdf", flavor);
        } else {
            map.addUnencodedNativeForFlavor(flavor, "PDF");
            map.addFlavorForUnencodedNative("PDF", flavor);
        }
    }

    @Override
    public Object getDataToClipboard(DataFlavor flv) {
        // The same PDF bytes are returned for every requested flavor; the argument is not
        // consulted.
        return new ByteArrayInputStream(PDFExchange.exportToPdf(molecule, properties));
    }

    @Override
    protected Object getDataFromClipboard(DataFlavor flv) {
        // The clipboard stream is passed to the importer even when it is null.
        InputStream pdf = getInputStreamFromClipboard();
        return PDFExchange.importFromPDF(pdf);
    }
}
