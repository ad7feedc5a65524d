/*
 * Assembles an RGB color from three channel values given as fractions. Each channel is scaled by
 * 255 and rounded, and build() returns empty until all three channels have been set.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Optional;

class ColorBuilder implements Builder<Color> {
    public static final int CDXML_COLOR_DOUBLE_TO_INT = 255;
    private Double r;
    private Double g;
    private Double b;

    void setR(double r) {
        this.r = r;
    }

    void setG(double g) {
        this.g = g;
    }

    void setB(double b) {
        this.b = b;
    }

    Optional<Color> build() {
        if (r == null || g == null || b == null) {
            return Optional.empty();
        }

        // For example, r=0.5 gives 127.5, which rounds to 128. No range check is applied here
        // before the values are passed to Color.
        return Optional.of(new Color(
                (int) Math.round(r * CDXML_COLOR_DOUBLE_TO_INT),
                (int) Math.round(g * CDXML_COLOR_DOUBLE_TO_INT),
                (int) Math.round(b * CDXML_COLOR_DOUBLE_TO_INT)
        ));
    }
}
