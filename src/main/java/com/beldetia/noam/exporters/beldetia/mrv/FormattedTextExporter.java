/*
 * Turns a list of formatted text sections into one escaped string. Each section's text is preceded
 * by a brace block of attribute changes: subL, fg, font, bold, italic, size, scale and dy. export
 * walks the non-empty sections in order and shares one FontAttributes record across them. Each
 * getX helper compares the section's font with that record, updates it, and returns a value only
 * when something changed. The colour is the exception: it is written whenever a section has one.
 * The finished string is handed to append once, at the end.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports the given <code>FormattedText</code>s as a single <code>CDATA</code> content.
 * Example of the produced content:
 * <pre>
 *     {subL=-1,scale=0.7,dy=-0.6}A{subL=1,scale=0.7,dy=0.6}
 * </pre>
 */
class FormattedTextExporter extends MrvExporterSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormattedTextExporter.class);

    /**
     * Scale and vertical step used for sub- and superscripts; dy is the subL value times DY, so a
     * subscript gets dy=-0.6 and a superscript dy=0.6.
     */
    private static final float SCALE_DEFAULT = 7.0f / 10.0f; // 0.7
    /**
     * Written together with subL=0 when a section leaves sub/superscript, bringing the text back
     * to full size.
     */
    private static final float SCALE_RESTORE = 1.0f;
    private static final float DY = 6.0f / 10.0f;  // 0.6

    /**
     * Never null or empty, as checked in the constructor; entries with empty content are still
     * skipped at export time.
     */
    private final List<FormattedText> sections;

    FormattedTextExporter(List<FormattedText> sections, DocumentWriter writer) {
        super(writer);
        Objects.requireNonNull(sections, "Null section is not allowed.");
        // An empty list is rejected, but a list holding only empty-content sections is accepted
        // and exports an empty string.
        if (sections.isEmpty()) {
            throw new IllegalArgumentException("Empty section is not allowed.");
        }
        this.sections = sections;
    }

    @Override
    public void export() {
        final StringBuilder cdata = new StringBuilder();
        // One mutable record shared by every section, so each section writes only what differs
        // from the last written state; all fields start null, meaning nothing written yet.
        final FontAttributes previous = new FontAttributes();
        // Sections with empty content are filtered out before the state record sees them, so their
        // formatting neither appears nor changes the state.
        sections.stream()
            .filter(s -> !s.getContent().isEmpty())
            .forEach(s -> appendCDataSection(s, cdata, previous));

        append(cdata.toString());
    }

    private void appendCDataSection(FormattedText section, StringBuilder cdata, FontAttributes previous) {
        cdata.append("{");
        // Missing family and size are filled with the FontEncoder defaults, so getSize later
        // always finds a size on a non-null font; a section without a font gives null, which every
        // helper treats as plain text.
        final NoamFont font = section.getFont().map(this::defaultFamily).map(this::defaultSize).orElse(null);

        // Computed first because the same value drives both the subL entry here and the scale/dy
        // entries written last.
        Optional<String> superScriptOpt = getSuperScript(previous, font);
        superScriptOpt.ifPresent(superScript -> cdata.append("subL=").append(superScript).append(","));
        // Colour is not kept in the shared state, so it is repeated for every section that has
        // one.
        section.getColor().ifPresent(color -> cdata.append("fg=").append(color.toHexString()).append(","));
        Optional<String> familyOpt = getFontFamily(previous, font);
        familyOpt.ifPresent(family -> cdata.append("font=").append(family).append(","));
        Optional<String> boldOpt = getBold(previous, font);
        boldOpt.ifPresent(bold -> cdata.append(bold).append(","));
        Optional<String> italicOpt = getItalic(previous, font);
        italicOpt.ifPresent(italic -> cdata.append(italic).append(","));
        Optional<Integer> sizeOpt = getSize(previous, font);
        sizeOpt.ifPresent(size -> cdata.append("size=").append(size).append(","));
        // Example: a subscript section writes subL=-1 first and scale=0.7,dy=-0.6 (-1 × 0.6) last;
        // a later section without sub/superscript writes subL=0 and scale=1.0.
        superScriptOpt.ifPresent(superScript -> {
            if (superScript.equals("0")) {
                cdata.append("scale=").append(SCALE_RESTORE);
            } else {
                cdata.append("scale=").append(SCALE_DEFAULT).append(",");
                cdata.append("dy=").append(Integer.parseInt(superScript) * DY);
            }
        });

        // Every attribute except scale and dy is followed by a comma, so a trailing comma left by
        // the last one is removed here.
        if (cdata.lastIndexOf(",") == cdata.length() - 1) {
            cdata.deleteCharAt(cdata.length() - 1);
        } else {
            LOGGER.warn("Invalid superscript formatting case for '{}'. No subL/scale/dy are added.", section.getContent());
        }
        cdata.append("}");
        // Runs after the closing brace, so a section that changes nothing leaves no '{}' in front
        // of its text.
        removeEmptyFormatting(cdata);

        // The text is escaped so that a brace inside it cannot be read as the start of a
        // formatting block.
        cdata.append(encode(section.getContent()));
    }

    /**
     * Precondition: at least two characters, which holds because the caller has just appended '{'
     * and '}'.
     */
    private void removeEmptyFormatting(StringBuilder cdata) {
        final int l = cdata.length();
        // Drop the just appended formatting chunk if it is empty: '{}'.
        if (cdata.charAt(l-2) == '{') {
            // The last character is deleted first so that the index of the one before it is still
            // valid.
            cdata.deleteCharAt(l-1);
            cdata.deleteCharAt(l-2);
        }
    }

    /**
     * Returns the argument itself when it already has a family; otherwise the default is set on a
     * new NoamFont built from it, not on the section's font.
     */
    private NoamFont defaultFamily(NoamFont font) {
        if (font.getFontFamily().isEmpty()) {
            final NoamFont newFont = new NoamFont(font);
            newFont.setFontFamily(FontEncoder.DEFAULT_FONT_FAMILY);
            return newFont;
        }
        return font;
    }

    /**
     * Same pattern as defaultFamily, filling the default size.
     */
    private NoamFont defaultSize(NoamFont font) {
        if (font.getSize().isEmpty()) {
            final NoamFont newFont = new NoamFont(font);
            newFont.setSize(FontEncoder.DEFAULT_FONT_SIZE);
            return newFont;
        }
        return font;
    }

    /**
     * Returns the value for the SuperScript formatting as an explicit number for the subL attribute,
     * or an empty Optional if it did not change:
     * 0 means back to normal (scale restored)
     * 1 means superscript
     * -1 means subscript
     * @param previous the last visited font
     */
    private Optional<String> getSuperScript(FontAttributes previous, NoamFont font) {
        // No sub/superscript on this section: "0" is returned only if the recorded state had one,
        // and the state is cleared so later plain sections return nothing.
        if (font == null || font.getSuperScript().isEmpty()) {
            if (previous.superScript == null) {
                return Optional.empty();
            } else {
                previous.superScript = null;
                return Optional.of("0");
            }
        }
        // Enum identity comparison; a null recorded value never equals a present one, so the first
        // sub/superscript is always written.
        if (font.getSuperScript().get() == previous.superScript) {
            return Optional.empty();
        }
        previous.superScript = font.getSuperScript().get();
        // Any value other than SUPERSCRIPT is written as -1, the subscript case.
        return font.getSuperScript().get() == NoamFont.Superscript.SUPERSCRIPT ? Optional.of("1") : Optional.of("-1");
    }

    private Optional<String> getFontFamily(FontAttributes previous, NoamFont font) {
        // A null font writes nothing and keeps the recorded family; a family equal to the recorded
        // one is skipped too.
        if (font == null || (font.getFontFamily().isPresent() && font.getFontFamily().get().equals(previous.family))) {
            return Optional.empty();
        } else {
            final String fontFamily = font.getFontFamily().orElse(FontEncoder.DEFAULT_FONT_FAMILY);
            previous.family = fontFamily;
            return Optional.of(fontFamily);
        }
    }

    private Optional<String> getBold(FontAttributes previous, NoamFont font) {
        // Unset state, a null font and an absent flag all count as not bold, so only transitions
        // are written: false to true gives "bold", true to false gives "nobold".
        final boolean previousBold = Optional.ofNullable(previous.bold).orElse(false);
        final boolean actualBold = font != null ? font.getBold().orElse(false) : false;
        // Recorded before any return, so the state always reflects the current section.
        previous.bold = actualBold;
        if (previousBold && !actualBold) {
            return Optional.of("nobold");
        } else if (!previousBold && actualBold) {
            return Optional.of("bold");
        }
        return Optional.empty();
    }

    /**
     * Same transition logic as getBold, applied to italic.
     */
    private Optional<String> getItalic(FontAttributes previous, NoamFont font) {
        final boolean previousItalic = Optional.ofNullable(previous.italic).orElse(false);
        final boolean actualItalic = font != null ? font.getItalic().orElse(false) : false;
        previous.italic = actualItalic;
        if (previousItalic && !actualItalic) {
            return Optional.of("noitalic");
        } else if (!previousItalic && actualItalic) {
            return Optional.of("italic");
        }
        return Optional.empty();
    }

    private Optional<Integer> getSize(FontAttributes previous, NoamFont font) {
        // The get on the else branch depends on defaultSize having filled the size for any
        // non-null font. Example: sizes 10, 10, 12 write size=10, then nothing, then size=12.
        if (font == null || (previous.size != null && font.getSize().isPresent() && font.getSize().get().equals(previous.size))) {
            return Optional.empty();
        } else {
            previous.size = font.getSize().get();
            return font.getSize();
        }
    }

    private String encode(String text) {
        final StringBuilder encoded = new StringBuilder();
        // A backslash only peeks at the next character without consuming it, so that character is
        // still handled by the next iteration. Example: a{b becomes a\{b, a trailing backslash is
        // doubled, and a backslash followed by n is copied unchanged.
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\\') {
                if (i + 1 < text.length()) {
                    final char nextChar = text.charAt(i + 1);
                    if (nextChar == 'n' || nextChar == 'r') {
                        // Keep newline
                        encoded.append('\\');
                    } else if (text.charAt(i+1) == '{') {
                        // Already encoded
                        encoded.append("\\");
                    } else {
                        // Lone backslash
                        encoded.append("\\\\");
                    }
                } else {
                    // Lone backslash
                    encoded.append("\\\\");
                }
            } else if (c == '{') {
                encoded.append("\\{");
            } else {
                encoded.append(c);
            }
        }
        return encoded.toString();
    }

    /**
     * Last written value of each attribute; null means nothing written yet, and for superScript it
     * also means it was reset to normal.
     */
    private static class FontAttributes {
        NoamFont.Superscript superScript;
        Boolean bold;
        Boolean italic;
        String family;
        Integer size;
    }
}
