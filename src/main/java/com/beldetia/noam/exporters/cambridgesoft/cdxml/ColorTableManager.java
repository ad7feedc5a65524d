package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * Handles the colors that are used in a document.
 *
 */
class ColorTableManager {

    /**
     * Indicates the offset of the CDXML color table. Related to color table color
     * indices, default colors (white and black) are excluded.
     */
    public static final int CDMXML_COLORTABLE_INDEX_OFFSET = 4;

    /**
     * This list is shared with the caller and changed in place by addColor, so it must be
     * modifiable.
     */
    private final List<Color> colors;

    ColorTableManager(List<Color> colors) {
        this.colors = colors;
    }

    /**
     * Inserts the {@code color} into the collected color list if it is not
     * present yet, and does nothing otherwise.
     */
    public void addColor(Color color) {
        Objects.requireNonNull(color, "Color cannot be null");
        // Equality comparison keeps entries unique, so indexOf in getColorIndex always finds the
        // first and only match.
        if (colors.stream().noneMatch(c -> c.equals(color))) {
            colors.add(color);
        }
    }

    /**
     * Returns the collected colors as a new list.
     */
    public List<Color> getColors() {
        return new ArrayList<>(colors);
    }

    /**
     * Attempts to return the index of {@code color} in the CDXML colormap,
     * taking the color table index offset into account.
     */
    public Optional<Integer> getColorIndex(Color color) {
        // Depends on list order: adding colors never shifts existing indices, which keeps indices
        // already written valid.
        int index = colors.indexOf(color);
        if (index == -1) {
            return Optional.empty();
        }
        // For example, the first collected color, at position 0, gets index 4.
        return Optional.of(index + CDMXML_COLORTABLE_INDEX_OFFSET);
    }

    /**
     * Converts {@code color} to CDXML <code>String</code> representation.
     */
    public static CdxmlColor getCdxmlColor(Color color) {
        return new CdxmlColor(
                getCdxmlColorValue(color.getRed()),
                getCdxmlColorValue(color.getGreen()),
                getCdxmlColorValue(color.getBlue())
        );
    }

    /**
     * Extracts the main color value, which describes the amount of the one of
     * the three, defining color channels of red, green and blue is a given
     * color repsentation.
     */
    private static String getCdxmlColorValue(int color) {
        // 0 and 255 are written as short exact values; other channel values are scaled to the
        // range 0 to 1 with four decimals, for example 128 gives "0.5020".
        if (color == 0) {
            return "0";
        }

        if (color == 255) {
            return "1";
        }

        return String.format(Locale.US, "%.4f", color / 255.0);
    }

    public record CdxmlColor(String red, String green, String blue) {
    }
}
