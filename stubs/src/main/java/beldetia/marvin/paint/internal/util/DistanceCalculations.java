/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): screen
 * distances of atoms and bonds from a point.
 */
package beldetia.marvin.paint.internal.util;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * Distances in the plane of the screen.
 */
public final class DistanceCalculations {

    private DistanceCalculations() {
    }

    /**
     * @return the distance of (x, y) from the transformed atom, in the xy plane
     */
    public static double calculate2DDistance(MolAtom a, double x, double y, CTransform3D t) {
        DPoint3 p = transformed(a, t);
        return Math.hypot(p.x - x, p.y - y);
    }

    /**
     * @return the distance of (x, y) from the segment between the transformed atoms, in the xy
     * plane
     */
    public static double distanceFromAtomPair(MolAtom a1, MolAtom a2, CTransform3D t, double x, double y) {
        DPoint3 p = transformed(a1, t);
        DPoint3 q = transformed(a2, t);
        double dx = q.x - p.x;
        double dy = q.y - p.y;
        double l2 = dx * dx + dy * dy;
        double u = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - p.x) * dx + (y - p.y) * dy) / l2));
        return Math.hypot(p.x + u * dx - x, p.y + u * dy - y);
    }

    private static DPoint3 transformed(MolAtom a, CTransform3D t) {
        DPoint3 p = new DPoint3(a.getLocation());
        if (t != null) {
            t.transform(p);
        }
        return p;
    }
}
