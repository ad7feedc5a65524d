package beldetia.marvin.sketch.swing.modules.textbox.edit.strategy;

import beldetia.struc.graphics.MFont;

import java.util.Objects;

/**
 * This class wraps the {@link beldetia.struc.graphics.MFont} instances around a specified
 * {@link MFontWrapper} instance.
 */
public class FontWrappingStrategy {

    /**
     * The wrapper class chosen by the Strategies value; wrap dispatches on it by exact class.
     */
    private final Class<? extends MFontWrapper> fontWrapper;

    /**
     * Construct a new FontWrappingStrategy instance, with a specific {@link Strategies} object.
     *
     * @param strategy The {@link Strategies} object, that is expected to be not-null.
     */
    public FontWrappingStrategy(Strategies strategy) {
        Objects.requireNonNull(strategy, "fontWrapper cant be null!");

        // Any strategy class other than the three handled in wrap is accepted here but makes every
        // wrap call throw.
        fontWrapper = strategy.getStrategy();
    }

    /**
     * Wrap the specified MFont font object by a registered {@link MFontWrapper}.
     *
     * @param font The MFont instance that should be wrapped.
     * @return The wrapped MFont instance.
     */
    public MFontWrapper wrap(MFont font) {
        // Exact class comparison, so a subclass of a known strategy does not match.
        if (fontWrapper.equals(FontFamilyStrategy.class)) {
            return new FontFamilyStrategy(font);
        }
        if (fontWrapper.equals(FontSizeStrategy.class)) {
            return new FontSizeStrategy(font);
        }
        if (fontWrapper.equals(FontStyleStrategy.class)) {
            return new FontStyleStrategy(font);
        }
        // Reached only when the configured class is none of the three known strategies.
        throw new IllegalArgumentException(String.format("There is no registered strategy for %s", fontWrapper));
    }
}
