package beldetia.marvin.sketch.swing.modules.textbox.edit.strategy;

import beldetia.struc.graphics.MFont;

/**
 * Wraps an MFont so that its equality stands for one attribute of the font only (see
 * {@link Strategies}).
 */
public interface MFontWrapper {

    /**
     * @return the wrapped font, may be null
     */
    MFont getFont();
}
