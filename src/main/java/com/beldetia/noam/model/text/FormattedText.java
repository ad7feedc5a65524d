package com.beldetia.noam.model.text;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.Color;

import java.util.Objects;
import java.util.Optional;

/**
 * A simple text element in the document.
 */
public class FormattedText {
    private NoamFont font;
    private boolean formula;
    private Color color;
    private Color backgroundColor;
    private final String content;
    private String href;
    private String hrefGroup;


    /**
     * A simple text chunk of a text content
     *
     * @param content Textual content.
     */
    public FormattedText(String content) {
        // Content is the only required field; every other attribute starts out null and is exposed
        // as an empty Optional.
        this.content = Objects.requireNonNull(content, "Content cannot be null");
    }


    /**
     * @return the textual font
     */
    public Optional<NoamFont> getFont() {
        return Optional.ofNullable(font);
    }

    /**
     * Sets the textual font
     *
     * @param font the font
     */
    public void setFont(NoamFont font) {
        // Once set, font, color and background color cannot be cleared back to empty, because null
        // is rejected here.
        this.font = Objects.requireNonNull(font, "Font cannot be null");
    }

    /**
     * @return true if the text is a chemical formula
     */
    public boolean isFormula() {
        return formula;
    }

    /**
     * Sets if the text is a chemical formula
     *
     * @param formula true if the text is a chemical formula
     */
    public void setFormula(boolean formula) {
        this.formula = formula;
    }

    /**
     * Returns the text color
     *
     * @return the text color
     */
    public Optional<Color> getColor() {
        return Optional.ofNullable(color);
    }

    /**
     * Sets the color of the text
     *
     * @param color the color
     */
    public void setColor(Color color) {
        this.color = Objects.requireNonNull(color, "Color cannot be null");
    }

    /**
     * Returns the background color of the text
     *
     * @return the background color
     */
    public Optional<Color> getBackgroundColor() {
        return Optional.ofNullable(backgroundColor);
    }

    /**
     * Sets the background color of the text
     *
     * @param backgroundColor the background color
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = Objects.requireNonNull(backgroundColor, "BackgroundColor cannot be null");
    }

    /**
     * Returns the textual content of the element
     *
     * @return textual content
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns the link associated with the text
     *
     * @return textual link
     */
    public Optional<String> getHref() {
        return Optional.ofNullable(href);
    }

    /**
     * Sets the textual link
     *
     * @param href the link
     */
    public void setHref(String href) {
        // Unlike the styling setters, href and hrefGroup accept null, which clears them.
        this.href = href;
    }

    /**
     * Returns the name of the link in the group
     *
     * @return href linked group name
     */
    public Optional<String> getHrefGroup() {
        return Optional.ofNullable(hrefGroup);
    }

    /**
     * Sets the href linked group name
     *
     * @param hrefGroup href linked group name
     */
    public void setHrefGroup(String hrefGroup) {
        this.hrefGroup = hrefGroup;
    }

    @Override
    public int hashCode() {
        // Hashes only the content, while equals also compares every formatting field. Equal
        // objects still share a hash, but texts with the same content and different styling
        // collide.
        return content.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FormattedText) {
            FormattedText that = (FormattedText) obj;
            // Two texts are equal only when content, formula flag, colors, font and both link
            // fields all match.
            return Objects.equals(this.content, that.content)
                && this.formula == that.formula
                && Objects.equals(this.color, that.color)
                && Objects.equals(this.backgroundColor, that.backgroundColor)
                && Objects.equals(this.font, that.font)
                && Objects.equals(this.href, that.href)
                && Objects.equals(this.hrefGroup, that.hrefGroup);
        }
        return false;
    }
}
