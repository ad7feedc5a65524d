package com.beldetia.noam.model.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A simple text with formatting
 */
public class Paragraph {

    private final List<FormattedText> formattedTexts;

    /**
     * Create a paragraph with an arbitrary number of text elements
     *
     * @param contents textual element within the paragraph
     */
    public Paragraph(List<FormattedText> contents) {
        // A null list becomes an empty, modifiable list. A non-null list is kept as given, so
        // later changes made by the caller show up in this paragraph.
        formattedTexts = Optional.ofNullable(contents).orElse(new ArrayList<>());
    }

    /**
     * Returns the text elements within the paragraph
     *
     * @return the formatted texts
     */
    public List<FormattedText> getTexts() {
        // Returns the internal list itself, so changes made through it alter this paragraph and
        // its hash code.
        return formattedTexts;
    }

    /**
     * Returns the paragraph's textual content
     *
     * @return the paragraph's content
     */
    public String getTextualContent() {
        return formattedTexts
            .stream()
            .map(FormattedText::getContent)
            .collect(Collectors.joining());
    }

    @Override
    public int hashCode() {
        // Hashes the joined content only, which matches the text-level equality used in equals.
        // For example, the chunks "ab" + "c" and "a" + "bc" hash the same but are not equal.
        return getTextualContent().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Paragraph)) {
            return false;
        }
        return formattedTexts.equals(((Paragraph) obj).getTexts());
    }
}
