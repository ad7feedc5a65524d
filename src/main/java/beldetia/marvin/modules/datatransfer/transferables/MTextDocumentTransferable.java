package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.struc.graphics.MTextDocument;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Carries the formatted text of a text box: as the document itself, as RTF, as plain text
 * stream and as a string.
 */
public class MTextDocumentTransferable implements Transferable {

    private static final DataFlavor MTEXT_DOCUMENT =
            new DataFlavor(MTextDocument.class, "Beldetia Text Document");
    private static final DataFlavor RTF =
            new DataFlavor("text/rtf; class=java.io.InputStream", "Rich Text Format");
    private static final DataFlavor PLAIN_TEXT =
            new DataFlavor("text/plain; class=java.io.InputStream; charset=UTF-8", "Plain Text");

    private static final DataFlavor[] FLAVORS =
            new DataFlavor[]{MTEXT_DOCUMENT, RTF, PLAIN_TEXT, DataFlavor.stringFlavor};

    private final MTextDocument document;

    public MTextDocumentTransferable(MTextDocument document) {
        if (document == null) {
            throw new IllegalArgumentException("Null document not allowed");
        }
        this.document = document;
    }

    /**
     * @return a copy of the flavors, the document flavor first
     */
    public static DataFlavor[] getSupportedDataFlavors() {
        return FLAVORS.clone();
    }

    public static boolean isMTextDocumentFlavor(DataFlavor flavor) {
        return MTEXT_DOCUMENT.equals(flavor);
    }

    public static boolean isRTFFlavor(DataFlavor flavor) {
        return RTF.equals(flavor);
    }

    public static boolean isPlainTextFlavor(DataFlavor flavor) {
        return PLAIN_TEXT.equals(flavor);
    }

    public static boolean isStringFlavor(DataFlavor flavor) {
        return DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return getSupportedDataFlavors();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor f : FLAVORS) {
            if (f.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        String text = document.getPlainText();
        if (isMTextDocumentFlavor(flavor)) {
            return new MTextDocument(document);
        } else if (isStringFlavor(flavor)) {
            return text;
        } else if (isPlainTextFlavor(flavor)) {
            return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        } else if (isRTFFlavor(flavor)) {
            DefaultStyledDocument d = new DefaultStyledDocument();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                d.insertString(0, text, null);
                new RTFEditorKit().write(out, d, 0, d.getLength());
            } catch (BadLocationException e) {
                throw new IOException(e);
            }
            return new ByteArrayInputStream(out.toByteArray());
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
