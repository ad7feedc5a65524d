package beldetia.common.util.tex;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A styled document whose content is given, and written back, in the markup of its
 * {@link TokenExchanger}. Bold, italic, sub- and superscript are kept as the usual
 * {@link StyleConstants} attributes; small text has font size {@link #SMALL_SIZE}.
 */
public abstract class AbstractTeXDocument extends DefaultStyledDocument implements TeXDocument {

    private static final long serialVersionUID = 1L;

    /** Font size of small text. */
    public static final int SMALL_SIZE = 8;

    private final TokenExchanger exchanger;

    private boolean autoFormatting;

    protected AbstractTeXDocument(String markup, TokenExchanger exchanger) {
        this.exchanger = exchanger;
        try {
            for (TeXSegment s : exchanger.parse(markup)) {
                insertString(getLength(), s.text(), toAttributes(s));
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        autoFormatting = true;
    }

    @Override
    public void disableAutoFormatting() {
        autoFormatting = false;
    }

    /**
     * With auto formatting on, unstyled digits typed right after a letter, a closing bracket or a
     * subscript digit become subscripts, as in a formula ("CH3").
     */
    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offset, str, a);
        if (!autoFormatting || str == null || (a != null && a.getAttributeCount() > 0)) {
            return;
        }
        SimpleAttributeSet sub = new SimpleAttributeSet();
        StyleConstants.setSubscript(sub, true);
        for (int i = offset; i < offset + str.length(); i++) {
            if (i > 0 && Character.isDigit(getText(i, 1).charAt(0))) {
                char prev = getText(i - 1, 1).charAt(0);
                boolean prevSub = StyleConstants.isSubscript(getCharacterElement(i - 1).getAttributes());
                if (Character.isLetter(prev) || prev == ')' || prev == ']' || (prevSub && Character.isDigit(prev))) {
                    setCharacterAttributes(i, 1, sub, false);
                }
            }
        }
    }

    private static AttributeSet toAttributes(TeXSegment s) {
        SimpleAttributeSet a = new SimpleAttributeSet();
        if (s.bold()) {
            StyleConstants.setBold(a, true);
        }
        if (s.italic()) {
            StyleConstants.setItalic(a, true);
        }
        if (s.small()) {
            StyleConstants.setFontSize(a, SMALL_SIZE);
        }
        if (s.script() == TeXSegment.SUBSCRIPT) {
            StyleConstants.setSubscript(a, true);
        } else if (s.script() == TeXSegment.SUPERSCRIPT) {
            StyleConstants.setSuperscript(a, true);
        }
        return a;
    }

    /**
     * The content as runs of equally styled text.
     */
    public List<TeXSegment> getSegments() {
        List<TeXSegment> result = new ArrayList<>();
        String text = getDeFormattedContent();
        for (int i = 0; i < text.length(); i++) {
            AttributeSet a = getCharacterElement(i).getAttributes();
            int script = StyleConstants.isSubscript(a) ? TeXSegment.SUBSCRIPT
                    : StyleConstants.isSuperscript(a) ? TeXSegment.SUPERSCRIPT : TeXSegment.NORMAL;
            boolean small = a.isDefined(StyleConstants.FontSize) && StyleConstants.getFontSize(a) <= SMALL_SIZE;
            TeXSegment s = new TeXSegment(String.valueOf(text.charAt(i)), StyleConstants.isBold(a),
                    StyleConstants.isItalic(a), small, script);
            TeXSegment last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last != null && last.sameStyle(s)) {
                result.set(result.size() - 1, last.withText(last.text() + s.text()));
            } else {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * The text without any formatting.
     */
    public String getDeFormattedContent() {
        try {
            return getText(0, getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True if some character is styled.
     */
    public boolean isFormatted() {
        return getSegments().stream().anyMatch(s -> !s.isPlain());
    }

    /**
     * True if the markup of the document is only its plain text with the markup's default escapes,
     * that is, no character is styled.
     */
    public boolean isDefaultEscaped() {
        return !isFormatted();
    }

    /**
     * The content written in the markup of the given exchanger.
     */
    public String replaceTokens(TokenExchanger target) {
        return target.write(getSegments());
    }

    /**
     * The content in this document's own markup.
     */
    @Override
    public String toString() {
        return exchanger.write(getSegments());
    }
}
