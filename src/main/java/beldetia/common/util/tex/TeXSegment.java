package beldetia.common.util.tex;

/**
 * A run of text with one style.
 *
 * @param text   the text
 * @param bold   bold
 * @param italic italic
 * @param small  small size
 * @param script {@link #SUBSCRIPT}, {@link #NORMAL} or {@link #SUPERSCRIPT}
 */
public record TeXSegment(String text, boolean bold, boolean italic, boolean small, int script) {

    public static final int SUBSCRIPT = -1;
    public static final int NORMAL = 0;
    public static final int SUPERSCRIPT = 1;

    /**
     * Unstyled text.
     */
    public static TeXSegment plain(String text) {
        return new TeXSegment(text, false, false, false, NORMAL);
    }

    public boolean isPlain() {
        return !bold && !italic && !small && script == NORMAL;
    }

    public boolean sameStyle(TeXSegment o) {
        return bold == o.bold && italic == o.italic && small == o.small && script == o.script;
    }

    public TeXSegment withText(String newText) {
        return new TeXSegment(newText, bold, italic, small, script);
    }
}
