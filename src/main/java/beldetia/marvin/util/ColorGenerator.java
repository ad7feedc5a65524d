/*
 * Supplies sets of colors: lists of mutually distant colors delegated to DistantColorCreator, and
 * fixed collections of basic and molecule drawing colors. Each gather method builds a new HashSet
 * per call, so equal colors collapse and callers may add to the result, as the combined method
 * does.
 */
package beldetia.marvin.util;

import beldetia.marvin.paint.internal.util.DistantColorCreator;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Utility methods to handle colors in general.
 */
@PublicApi
public final class ColorGenerator {

    /**
     * A new DistantColorCreator is made per call, so no generator state carries over between
     * calls.
     */
    public static List<Color> generateColors(int count, Collection<Color> forbiddenColors) {
        DistantColorCreator generator = new DistantColorCreator();
        return generator.generateColors(count, forbiddenColors);
    }

    /**
     * Same as the two-argument form with null passed as the forbidden colors.
     */
    public static List<Color> generateColors(int count) {
        return generateColors(count, null);
    }

    /**
     * @return the basic colors in a collection
     */
    public static Collection<Color> gatherBaseColors() {
        Collection<Color> baseColors = new HashSet<Color>();

        baseColors.add(Color.BLACK);
        baseColors.add(Color.WHITE);

        baseColors.add(Color.RED);
        baseColors.add(Color.GREEN);
        baseColors.add(Color.BLUE);
        baseColors.add(Color.CYAN);
        baseColors.add(Color.MAGENTA);
        baseColors.add(Color.YELLOW);

        return baseColors;
    }

    /**
     * @return the base molecule colors in a collection
     */
    public static Collection<Color> gatherBaseMoleculeColors(boolean onLightBackground) {
        // The light-background set holds 10 distinct colors and the dark one 11; both include
        // black, white and red, and the dark one also green.
        Collection<Color> baseColors = new HashSet<Color>();
        if (onLightBackground) {
            baseColors.add(new Color(51, 51, 51));
            baseColors.add(new Color(51, 51, 153));
            baseColors.add(Color.RED);
            baseColors.add(new Color(153, 102, 0));
            baseColors.add(new Color(102, 102, 0));
            baseColors.add(new Color(0, 153, 0));
            baseColors.add(new Color(102, 51, 51));
            baseColors.add(new Color(102, 0, 153));
            baseColors.add(Color.WHITE);
            baseColors.add(Color.BLACK);
        } else {
            baseColors.add(Color.WHITE);
            baseColors.add(Color.BLACK);
            baseColors.add(new Color(204, 204, 204));
            baseColors.add(new Color(153, 153, 255));
            baseColors.add(Color.RED);
            baseColors.add(new Color(255, 153, 51));
            baseColors.add(new Color(255, 170, 0));
            baseColors.add(new Color(255, 204, 51));
            baseColors.add(Color.GREEN);
            baseColors.add(new Color(153, 51, 51));
            baseColors.add(new Color(204, 51, 255));
        }
        return baseColors;
    }

    public static Collection<Color> gatherBaseColorsAndBaseMoleculeColors(boolean onLightBackground) {
        Collection<Color> colors = gatherBaseColors();
        // Union of the two sets: black, white and red appear in both, and green too on a dark
        // background. The result therefore has 8+10-3=15 colors for a light background and
        // 8+11-4=15 for a dark one.
        colors.addAll(gatherBaseMoleculeColors(onLightBackground));
        return colors;
    }

    public static Collection<Color> gatherBlackAndWhite() {
        Collection<Color> colors = new HashSet<Color>();
        colors.add(Color.BLACK);
        colors.add(Color.WHITE);
        return colors;
    }

}
