/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): picks colours
 * that are far from each other.
 */
package beldetia.marvin.paint.internal.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates colours far from each other and from a set of forbidden colours: from a grid of
 * candidate colours it takes, one by one, the candidate farthest from all colours taken or
 * forbidden so far.
 */
public class DistantColorCreator {

    private static final int STEPS = 6;

    /**
     * @param count the number of colours
     * @param forbiddenColors colours to keep away from, or null
     * @return the colours
     */
    public List<Color> generateColors(int count, Collection<Color> forbiddenColors) {
        List<Color> candidates = new ArrayList<>();
        for (int r = 0; r < STEPS; r++) {
            for (int g = 0; g < STEPS; g++) {
                for (int b = 0; b < STEPS; b++) {
                    candidates.add(new Color(r * 255 / (STEPS - 1), g * 255 / (STEPS - 1), b * 255 / (STEPS - 1)));
                }
            }
        }
        List<Color> used = new ArrayList<>();
        if (forbiddenColors != null) {
            used.addAll(forbiddenColors);
        }
        List<Color> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Color best = null;
            double bestDistance = -1;
            for (Color c : candidates) {
                double d = Double.POSITIVE_INFINITY;
                for (Color u : used) {
                    d = Math.min(d, distance(c, u));
                }
                if (d > bestDistance) {
                    bestDistance = d;
                    best = c;
                }
            }
            if (best == null) {
                break;
            }
            result.add(best);
            used.add(best);
            candidates.remove(best);
        }
        return result;
    }

    private static double distance(Color a, Color b) {
        int dr = a.getRed() - b.getRed();
        int dg = a.getGreen() - b.getGreen();
        int db = a.getBlue() - b.getBlue();
        return Math.sqrt(2 * dr * dr + 4 * dg * dg + 3 * db * db);
    }
}
