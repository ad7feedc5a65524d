/*
 * Turns a list of formatted text sections into a compact TeX-like markup string. Each section gets
 * a style prefix built from its font (small, bold, italic, subscript or superscript), and its
 * text, with braces escaped, is wrapped in braces. A section with no style starts with the plain
 * marker \n instead and gets no braces; that marker is left out for the first section.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

public class ShortTeXGenerator {

    public String generate(List<FormattedText> content) {
        if (content.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (FormattedText section : content) {
            appendTo(sb, section, first);
            first = false;
        }
        return sb.toString();
    }

    private void appendTo(StringBuilder sb, FormattedText section, boolean first) {
        String styles = getStyles(section);

        // Braces in the text are escaped as \{ and \} so that they cannot open or close the style
        // group; for example, a{b} becomes a\{b\}.
        String content = section.getContent()
                .replaceAll("\\{", "\\\\{")
                .replaceAll("}", "\\\\}");
        // For example, the sections [plain "A", bold "B", plain "C"] yield A\b{B}\nC, because the
        // first plain section drops its marker.
        if ("\\n".equals(styles)) {
            if (!first) {
                sb.append(styles);
            }
            sb.append(content);
            return;
        }
        sb.append(styles);
        sb.append("{");
        sb.append(content);
        sb.append("}");
    }

    private String getStyles(FormattedText section) {
        Optional<NoamFont> fontOpt = section.getFont();
        if (fontOpt.isEmpty()) {
            return "\\n";
        }
        NoamFont font = fontOpt.get();

        StringBuilder sb = new StringBuilder();
        // Flags are appended in the fixed order small, bold, italic, script, so a small bold
        // subscript font gives \m\b\s.
        addSmall(sb, font);
        addBold(sb, font);
        addItalic(sb, font);
        addSuperScript(sb, font);

        // A font whose options add no flag (for example size 12 and not bold) is treated the same
        // as having no font.
        if (!sb.isEmpty()) {
            return sb.toString();
        }

        return "\\n";
    }

    private void addSuperScript(StringBuilder sb, NoamFont font) {
        font.getSuperScript().ifPresent(superScript -> {
            if (NoamFont.Superscript.SUBSCRIPT == superScript) {
                sb.append("\\s");
            }
            if (NoamFont.Superscript.SUPERSCRIPT == superScript) {
                sb.append("\\S");
            }
        });
    }

    private void addItalic(StringBuilder sb, NoamFont font) {
        font.getItalic().ifPresent(italic -> {
            if (italic) {
                sb.append("\\i");
            }
        });
    }

    private void addBold(StringBuilder sb, NoamFont font) {
        font.getBold().ifPresent(bold -> {
            if (bold) {
                sb.append("\\b");
            }
        });
    }

    private void addSmall(StringBuilder sb, NoamFont font) {
        font.getSize().ifPresent(size -> {
            // Only sizes below 10 count as small; size 10 and larger add nothing.
            if (size < 10) {
                sb.append("\\m");
            }
        });
    }

}
