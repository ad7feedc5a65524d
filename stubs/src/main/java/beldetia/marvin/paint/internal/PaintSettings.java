/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): what a paint
 * layer needs to know of the painter, its scale and colours.
 */
package beldetia.marvin.paint.internal;

/**
 * Scale and colours of one painting pass.
 */
public class PaintSettings {

    private final double scale;
    private final ColorCollection colors;

    /**
     * @param scale pixels per molecule unit
     * @param colors the colours
     */
    public PaintSettings(double scale, ColorCollection colors) {
        this.scale = scale;
        this.colors = colors;
    }

    public double getScale() {
        return scale;
    }

    public ColorCollection getColors() {
        return colors;
    }
}
