/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): linear depth
 * fog.
 */
package beldetia.marvin.paint.internal.colors;

import java.awt.Color;

/**
 * Mixes the colour with the background in proportion to the depth: the nearest point keeps its
 * colour, the farthest gets fogFactor percent of the background.
 */
public class DefaultFogCalculator implements FogCalculator {

    private final Color background;
    private final int fogFactor;
    private final FogCalculationContext context;

    /**
     * @param background background colour
     * @param fogFactor fog at the farthest point, in percent (0: no fog)
     * @param context the depth range
     */
    public DefaultFogCalculator(Color background, int fogFactor, FogCalculationContext context) {
        this.background = background;
        this.fogFactor = fogFactor;
        this.context = context;
    }

    @Override
    public Color fog(Color c, double z) {
        double range = context.getMaxZ() - context.getMinZ();
        if (fogFactor <= 0 || background == null || !(range > 0)) {
            return c;
        }
        // Screen z grows towards the viewer, so the smallest z is the farthest.
        double f = fogFactor / 100.0 * (context.getMaxZ() - z) / range;
        f = Math.max(0, Math.min(1, f));
        return new Color(
                (int) Math.round(c.getRed() + f * (background.getRed() - c.getRed())),
                (int) Math.round(c.getGreen() + f * (background.getGreen() - c.getGreen())),
                (int) Math.round(c.getBlue() + f * (background.getBlue() - c.getBlue())),
                c.getAlpha());
    }
}
