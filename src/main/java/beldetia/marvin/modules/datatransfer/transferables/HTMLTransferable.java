/*
 * Offers one HTML string to the clipboard in two flavors. The raw HTML is given as-is under
 * text/html. Under the custom text/cxn-formatted flavor, the HTML is first converted by
 * DocumentConverter. The two static predicates let other code test a flavor against these
 * constants without building its own.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.marvin.modules.datatransfer.rtf.DocumentConverter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class HTMLTransferable implements Transferable {

    private static final DataFlavor CXN_FORMATTED =
            new DataFlavor("text/cxn-formatted; class=java.lang.String", "Beldetia Formatted");
    private static final DataFlavor HTML =
            new DataFlavor("text/html; class=java.lang.String; charset=Unicode", "HTML");

    /**
     * The order here is the order reported to the clipboard, with the formatted flavor ahead of
     * plain HTML.
     */
    private static final DataFlavor[] FLAVORS = new DataFlavor[]{CXN_FORMATTED, HTML};

    private final String html;

    public static boolean isCXNFormattedFlavor(DataFlavor flavor) {
        return CXN_FORMATTED.equals(flavor);
    }

    public static boolean isHtmlFlavor(DataFlavor flavor) {
        return HTML.equals(flavor);
    }

    public HTMLTransferable(String html) {
        this.html = html;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return convertHtmlToTransferData(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return isHtmlFlavor(flavor) || isCXNFormattedFlavor(flavor);
    }

    private Object convertHtmlToTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // The conversion runs on every request for the formatted flavor and is not cached.
        if (isCXNFormattedFlavor(flavor)) {
            return DocumentConverter.convertToCXNFormatted(html);
        } else if (isHtmlFlavor(flavor)) {
            return html;
        } else {
            // An unknown flavor yields null rather than an UnsupportedFlavorException, even though
            // the method declares one.
            return null;
        }
    }

}
