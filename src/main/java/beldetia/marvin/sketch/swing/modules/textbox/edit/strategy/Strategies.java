package beldetia.marvin.sketch.swing.modules.textbox.edit.strategy;

/**
 * The font attributes a {@link FontWrappingStrategy} can compare fonts by.
 */
public enum Strategies {

    /** Fonts are equal if their families are equal. */
    FONT_FAMILY(FontFamilyStrategy.class),
    /** Fonts are equal if their sizes are equal. */
    FONT_SIZE(FontSizeStrategy.class),
    /** Fonts are equal if their styles are equal. */
    FONT_STYLE(FontStyleStrategy.class);

    private final Class<? extends MFontWrapper> strategy;

    Strategies(Class<? extends MFontWrapper> strategy) {
        this.strategy = strategy;
    }

    /**
     * @return the wrapper class of this strategy
     */
    public Class<? extends MFontWrapper> getStrategy() {
        return strategy;
    }
}
