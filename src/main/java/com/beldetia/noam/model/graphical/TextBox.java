/*
 * Fillable element holding paragraphs of text, with its full text also available as one string. It
 * adds a default font and font colour for sections, horizontal and vertical alignment, and an
 * auto-resize flag.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;
import java.util.Optional;

public interface TextBox extends PlainGraphicalElement, WithFill {

    List<Paragraph> getParagraphs();

    String getTextualContent();

    Optional<Color> getDefaultFontColorForSections();
    Optional<NoamFont> getDefaultFontForSections();
    Optional<HorizontalAlignment> getHorizontalAlignment();
    void setHorizontalAlignment(HorizontalAlignment value);
    Optional<VerticalAlignment> getVerticalAlignment();
    void setVerticalAlignment(VerticalAlignment value);

    void setDefaultFontColorForSections(Color color);
    void setDefaultFontForSections(NoamFont streamableFont);

    /**
     * Takes no argument, and the interface offers no call that clears the flag; isAutoResize
     * reports it.
     */
    void setAutoResize();
    boolean isAutoResize();

    enum HorizontalAlignment {
        LEFT,
        RIGHT,
        CENTER,
        JUSTIFIED
    }

    enum VerticalAlignment {
        TOP,
        BOTTOM,
        MIDDLE
    }

}
