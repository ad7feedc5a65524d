/*
 * Builds an MFont from a NoamFont, filling in the SansSerif family and size 10 whenever the source
 * leaves them unset.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.graphics.MFont;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.NoamFont;

import java.awt.Font;

/**
 * Convert a {@link NoamFont} to a {@link MFont} taking default values into account.
 */
public class NoamFontConverter implements Converter<NoamFont, MFont> {

    private static final String DEFAULT_FONT_FAMILY = "SansSerif";
    private static final int DEFAULT_FONT_SIZE = 10;

    @Override
    public MFont convert(NoamFont source) {
        return new MFont(source.getFontFamily().orElse(DEFAULT_FONT_FAMILY),
                getStyle(source),
                source.getSize().orElse(DEFAULT_FONT_SIZE));
    }

    private int getStyle(NoamFont source) {
        // Font.PLAIN is 0, so adding the two terms acts as a bitwise OR: bold only gives 1, italic
        // only gives 2, both give 3 (BOLD|ITALIC).
        return (source.getBold().orElse(false) ? Font.BOLD : Font.PLAIN) +
                (source.getItalic().orElse(false) ? Font.ITALIC : Font.PLAIN);
    }

}
