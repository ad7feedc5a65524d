package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Optional;

/**
 * Collects the text pieces of one text box section content. The MRV exporter doubles a lone
 * backslash, so a doubled backslash is read back as one.
 */
class TextContentBuilder implements Builder<String> {

    private final StringBuilder content = new StringBuilder();

    /**
     * Appends a piece of text to the content.
     *
     * @param text the text piece, as read from the section
     */
    void append(String text) {
        content.append(text);
    }

    /**
     * Builds the content of the section.
     *
     * @return the content, or empty when no text was appended
     */
    Optional<String> build() {
        return content.isEmpty() ? Optional.empty() : Optional.of(content.toString().replace("\\\\", "\\"));
    }
}
