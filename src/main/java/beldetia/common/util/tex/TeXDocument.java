package beldetia.common.util.tex;

import javax.swing.text.StyledDocument;

/**
 * A styled text document read from and written to a TeX-like markup.
 */
public interface TeXDocument extends StyledDocument {

    /**
     * Stops the automatic subscripting of digits typed after a letter.
     */
    void disableAutoFormatting();
}
