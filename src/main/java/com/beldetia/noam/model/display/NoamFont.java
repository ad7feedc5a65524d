/*
 * Holds a text font as a set of optional attributes (family, point size, bold, italic, underline
 * and a sub/superscript mode), each left null until set. A font can be built empty, from explicit
 * values, by copying another font, or by parsing a dash-separated description string. Getters wrap
 * each field in an Optional, so callers can tell "unset" from "false". Equality and hashing
 * compare all six fields, so an unset flag and an explicit false make two fonts unequal.
 */
package com.beldetia.noam.model.display;

import java.util.Objects;
import java.util.Optional;

public class NoamFont {

    /**
     * Boxed types let null mean "not specified"; the getters expose that as an empty Optional.
     */
    private String family;
    private Integer size;
    private Boolean italic;
    private Boolean bold;
    private Boolean underline;

    private Superscript superscript;


    public NoamFont() {
    }

    public NoamFont(String family, int size) {
        this.family = family;
        this.size = size;
    }

    public NoamFont(String family, boolean bold, boolean italic, int size) {
        this.family = family;
        this.bold = bold;
        this.italic = italic;
        this.size = size;
    }

    /**
     * Copies field by field; every field is a String, boxed value or enum, so the copy shares no
     * mutable state with the source.
     */
    public NoamFont(NoamFont other) {
        this.family = other.family;
        this.bold = other.bold;
        this.size = other.size;
        this.italic = other.italic;
        this.underline = other.underline;
        this.superscript = other.superscript;
    }

    public NoamFont(String description) {
        decodeFont(description);
    }

    /**
     * Parses "family-style-size" or "family-size". For "Arial-Bold-12", size becomes 12 from the
     * third part; "Bold" then fails to parse as a number and goes to setStyle; family becomes
     * "Arial". A numeric second part is read after the third, so "Arial-10-12" ends with size 10.
     * A non-numeric third part throws NumberFormatException.
     */
    private void decodeFont(String str) {
        String[] split = str.split("-");
        if (2 < split.length) {
            size = Integer.parseInt(split[2]);
        }
        if (1 < split.length) {
            try {
                size = Integer.parseInt(split[1]);
            } catch (NumberFormatException ex) {
                setStyle(split[1]);
            }
        }
        if (0 < split.length) {
            family = split[0];
        }
    }

    /**
     * Matching is a case-insensitive substring test, so "BoldItalic" sets both flags; it only ever
     * sets true and never clears a flag.
     */
    private void setStyle(String style) {
        if (style.toLowerCase().contains("bold")) {
            bold = true;
        }
        if (style.toLowerCase().contains("italic")) {
            italic = true;
        }
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Optional<Integer> getSize() {
        return Optional.ofNullable(size);
    }

    public void setBold(boolean isBold) {
        bold = isBold;
    }

    public Optional<Boolean> getBold() {
        return Optional.ofNullable(bold);
    }

    public void setItalic(boolean isItalic) {
        italic = isItalic;
    }

    public Optional<Boolean> getItalic() {
        return Optional.ofNullable(italic);
    }

    public void setUnderline(boolean isUnderline) {
        underline = isUnderline;
    }

    public Optional<Boolean> getUnderline() {
        return Optional.ofNullable(underline);
    }

    /**
     * Clears the flags to unset rather than false; isPlain treats both alike, but equals does not.
     */
    public void setPlain() {
        bold = null;
        italic = null;
    }

    public boolean isPlain() {
        return !getBold().orElse(false) && !getItalic().orElse(false);
    }

    public void setFontFamily(String family) {
        this.family = Objects.requireNonNull(family, "Font family cannot be null");
    }

    public Optional<String> getFontFamily() {
        return Optional.ofNullable(family);
    }

    public enum Superscript {
        SUBSCRIPT, SUPERSCRIPT
    }

    public void setSuperScript(Superscript superScript) {
        this.superscript = Objects.requireNonNull(superScript, "Superscript cannot be null");
    }

    public Optional<Superscript> getSuperScript() {
        return Optional.ofNullable(superscript);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NoamFont noamFont = (NoamFont) o;
        return Objects.equals(family, noamFont.family) &&
                Objects.equals(size, noamFont.size) &&
                Objects.equals(italic, noamFont.italic) &&
                Objects.equals(bold, noamFont.bold) &&
                Objects.equals(underline, noamFont.underline) &&
                superscript == noamFont.superscript;
    }

    @Override
    public int hashCode() {
        return Objects.hash(family, size, italic, bold, underline, superscript);
    }
}
