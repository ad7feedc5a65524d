/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): where atom map
 * numbers are shown, cached until the structure is edited.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.map.calculation.position;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Places atom map numbers at the bottom right of the atom, away from the bonds' mean direction
 * when possible. Positions are in molecule coordinates and kept until {@link #clearCache()}.
 */
public final class AtomMappingPositionCalculator {

    private static final Map<MolAtom, DPoint3> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private AtomMappingPositionCalculator() {
    }

    /**
     * Forgets the positions computed so far.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * @param atom the atom
     * @param t the painter's transformations
     * @param distance the distance of the map number from the atom, in pixels
     * @return the screen point of the map number
     */
    public static Point2D getPosition(MolAtom atom, MolPainterTransformations t, double distance) {
        DPoint3 offset = CACHE.computeIfAbsent(atom, AtomMappingPositionCalculator::calcDirection);
        Point2D p = t.transform(atom.getLocation());
        return new Point2D.Double(p.getX() + offset.x * distance, p.getY() - offset.y * distance);
    }

    /**
     * @return the unit direction (molecule coordinates) opposite to the bonds, bottom right if
     * they cancel out
     */
    private static DPoint3 calcDirection(MolAtom atom) {
        DPoint3 a = atom.getLocation();
        double dx = 0;
        double dy = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            DPoint3 b = atom.getBond(i).getOtherAtom(atom).getLocation();
            dx -= b.x - a.x;
            dy -= b.y - a.y;
        }
        double l = Math.hypot(dx, dy);
        if (l < 1e-6) {
            return new DPoint3(Math.sqrt(0.5), -Math.sqrt(0.5), 0);
        }
        return new DPoint3(dx / l, dy / l, 0);
    }
}
