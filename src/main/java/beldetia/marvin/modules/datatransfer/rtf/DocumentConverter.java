package beldetia.marvin.modules.datatransfer.rtf;

import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextDocument;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Converts formatted text between the clipboard formats (RTF, HTML) and text box documents
 * ({@link MTextDocument}): the characters with their font family, size, bold, italic, colour and
 * sub- or superscript.
 */
public final class DocumentConverter {

    private DocumentConverter() {
    }

    /**
     * @param rtf an RTF stream
     * @return the styled document read
     * @throws DocumentConversionException if the RTF cannot be read
     */
    public static Document convertToDocument(InputStream rtf) throws DocumentConversionException {
        Document d = new DefaultStyledDocument();
        try {
            new RTFEditorKit().read(rtf, d, 0);
        } catch (IOException | BadLocationException | RuntimeException e) {
            throw new DocumentConversionException("Cannot read RTF", e);
        }
        return d;
    }

    /**
     * @param html an HTML text
     * @return the text box document
     * @throws DocumentConversionException if the HTML cannot be read
     */
    public static MTextDocument convertFromHTML(String html) throws DocumentConversionException {
        HTMLEditorKit kit = new HTMLEditorKit();
        Document d = kit.createDefaultDocument();
        try {
            kit.read(new StringReader(html), d, 0);
        } catch (IOException | BadLocationException | RuntimeException e) {
            throw new DocumentConversionException("Cannot read HTML", e);
        }
        MTextDocument doc = convert(d);
        // HTML paragraphs leave line breaks around the text
        String text = doc.getPlainText();
        int start = 0;
        while (start < text.length() && text.charAt(start) == '\n') {
            start++;
        }
        int end = text.length();
        while (end > start && text.charAt(end - 1) == '\n') {
            end--;
        }
        return start == 0 && end == text.length() ? doc : doc.getSubDocument(start, end - 1);
    }

    /**
     * @param html an HTML text
     * @return the text in the text box format ({@link MTextDocument#toString()}), or the empty
     *         string if the HTML cannot be read
     */
    public static String convertToCXNFormatted(String html) {
        try {
            return convertFromHTML(html).toString();
        } catch (DocumentConversionException e) {
            return "";
        }
    }

    /**
     * @param doc an HTML document
     * @param start the start offset
     * @param end the end offset
     * @return the part of the document as HTML
     * @throws DocumentConversionException if the document cannot be written
     */
    public static String toHTML(Document doc, int start, int end) throws DocumentConversionException {
        StringWriter w = new StringWriter();
        try {
            new HTMLEditorKit().write(w, doc, start, end - start);
        } catch (IOException | BadLocationException e) {
            throw new DocumentConversionException("Cannot write HTML", e);
        }
        return w.toString();
    }

    /**
     * @param d a styled (RTF or HTML) document
     * @return the text box document with the same characters and character attributes
     * @throws DocumentConversionException if the document cannot be read
     */
    public static MTextDocument convert(Document d) throws DocumentConversionException {
        MTextDocument doc = new MTextDocument();
        try {
            convert(d.getDefaultRootElement(), d, doc);
        } catch (BadLocationException e) {
            throw new DocumentConversionException("Cannot read the document", e);
        }
        return doc;
    }

    private static void convert(Element e, Document d, MTextDocument doc) throws BadLocationException {
        if (!e.isLeaf()) {
            for (int i = 0; i < e.getElementCount(); i++) {
                convert(e.getElement(i), d, doc);
            }
            return;
        }
        int start = e.getStartOffset();
        int end = Math.min(e.getEndOffset(), d.getLength());
        if (end > start) {
            doc.append(d.getText(start, end - start), attributes(e.getAttributes(), d));
        } else if (e.getEndOffset() > d.getLength() && d instanceof HTMLDocument && doc.length() > 0
                && !doc.endsWith('\n')) {
            doc.append("\n", MTextAttributes.DEFAULT);
        }
    }

    private static MTextAttributes attributes(AttributeSet a, Document d) {
        boolean html = d instanceof HTMLDocument;
        int set = 0;
        int sub = 0;
        if (StyleConstants.isSuperscript(a) || a.isDefined(HTML.Tag.SUP)) {
            sub = 1;
        } else if (StyleConstants.isSubscript(a) || a.isDefined(HTML.Tag.SUB)) {
            sub = -1;
        }
        if (sub != 0) {
            set |= 1;
        }
        Color fg = null;
        if (a.isDefined(StyleConstants.Foreground) && !Color.black.equals(StyleConstants.getForeground(a))) {
            fg = StyleConstants.getForeground(a);
            set |= 2;
        }
        boolean bold = StyleConstants.isBold(a) || a.isDefined(HTML.Tag.B) || a.isDefined(HTML.Tag.STRONG);
        boolean italic = StyleConstants.isItalic(a) || a.isDefined(HTML.Tag.I) || a.isDefined(HTML.Tag.EM);
        set |= (bold ? 0x20 : 0) | (italic ? 0x40 : 0);
        if (!html && a.isDefined(StyleConstants.FontFamily)) {
            set |= 8;
        }
        if (!html && a.isDefined(StyleConstants.FontSize)) {
            set |= 0x10;
        }
        MFont font = null;
        if ((set & (8 | 0x10 | 0x20 | 0x40)) != 0) {
            int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
            font = new MFont(StyleConstants.getFontFamily(a), style, StyleConstants.getFontSize(a));
        }
        return set == 0 ? MTextAttributes.DEFAULT : new MTextAttributes(set, sub, fg, font, 1, 0, 0);
    }
}
