/*
 * Collects text content, font attributes, a color and a formula flag through chained setters, and
 * build() turns them into a FormattedText. The font setters all change one NoamFont held by the
 * builder, so calling font() replaces that object and drops any earlier bold(), italic(),
 * superScript(), size() or family() calls; call font() first and refine it afterwards. build()
 * attaches the font only when at least one attribute was set, and the color only when it is
 * non-null.
 */
package com.beldetia.noam.utils;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;

import java.util.Objects;

/**
 * Builder for FormattedText.
 */
public class FormattedTextBuilder {
    private String content;
    private NoamFont font = new NoamFont();
    private Color color;
    private boolean formula;

    public FormattedTextBuilder() {
    }

    public FormattedText build() {

        FormattedText result = new FormattedText(this.content);
        // When no font attribute was set, the result gets no font at all rather than an all-empty
        // one.
        if (!isEmptyFont()) {
            result.setFont(this.font);
        }
        // This is set on every build, so a builder that never called formula() yields false.
        result.setFormula(formula);
        if (color != null) {
            result.setColor(color);
        }

        return result;
    }

    /**
     * If the font is the same with the default one then returns true.
     */
    private boolean isEmptyFont() {
        return font.getFontFamily().isEmpty()
                && font.getUnderline().isEmpty()
                && font.getBold().isEmpty()
                && font.getItalic().isEmpty()
                && font.getSuperScript().isEmpty()
                && font.getSize().isEmpty();
    }

    public FormattedTextBuilder withContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return this.content;
    }

    public FormattedTextBuilder font(NoamFont font) {
        Objects.requireNonNull(font, "Font cannot be null");
        // The builder keeps a new NoamFont made from the argument, so later setter calls change
        // the builder's instance and not the caller's object.
        this.font = new NoamFont(font);
        return this;
    }

    public FormattedTextBuilder bold() {
        this.font.setBold(true);
        return this;
    }

    public FormattedTextBuilder italic() {
        this.font.setItalic(true);
        return this;
    }

    public FormattedTextBuilder superScript(NoamFont.Superscript superscript) {
        this.font.setSuperScript(superscript);
        return this;
    }

    public FormattedTextBuilder size(int fontSize) {
        this.font.setSize(fontSize);
        return this;
    }

    public FormattedTextBuilder family(String family) {
        this.font.setFontFamily(family);
        return this;
    }

    public FormattedTextBuilder color(Color color) {
        this.color = color;
        return this;
    }

    public FormattedTextBuilder formula(boolean on) {
        this.formula = on;
        return this;
    }
}
