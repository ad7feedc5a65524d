/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the rendering
 * styles and their place in the display option word.
 */
package beldetia.marvin.paint.constants;

/**
 * Rendering styles. The string form is the style name.
 */
public enum RenderingStyle {

    WIREFRAME("wireframe"),
    WIREKNOBS("wireknobs"),
    STICKS("sticks"),
    BALLSTICK("ballstick"),
    SPACEFILL("spacefill");

    private static final int DISPOPTS_MASK = 0xe0000;
    private static final int DISPOPTS_OFFSET = 17;

    private final String name;

    RenderingStyle(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * @return the style names, in the order of {@link #values()}
     */
    public static String[] styles() {
        RenderingStyle[] v = values();
        String[] s = new String[v.length];
        for (int i = 0; i < v.length; i++) {
            s[i] = v[i].name;
        }
        return s;
    }

    /**
     * @return the style of the given name (case ignored)
     * @throws IllegalArgumentException if there is no such style
     */
    public static RenderingStyle toRenderingStyle(String s) {
        for (RenderingStyle r : values()) {
            if (r.name.equalsIgnoreCase(s)) {
                return r;
            }
        }
        throw new IllegalArgumentException("Unknown rendering style: " + s);
    }

    /**
     * @param dispopts a display option word
     * @return the word with its rendering style bits set to this style
     */
    public int set(int dispopts) {
        return (dispopts & ~DISPOPTS_MASK) | (ordinal() << DISPOPTS_OFFSET);
    }

    /**
     * @return the mask of the rendering style bits in the display option word
     */
    public static int getDispOptsMask() {
        return DISPOPTS_MASK;
    }

    /**
     * @return the offset of the rendering style bits in the display option word
     */
    public static int getDispOptsOffset() {
        return DISPOPTS_OFFSET;
    }
}
