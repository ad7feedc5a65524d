/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): computes the
 * screen points of molecule coordinates.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.DPoint3;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Screen ("graphical") points of molecule coordinates under the painter's transformations.
 */
public class GraphicalPointCalculator {

    private final MolPainterTransformations transformations;

    /**
     * @param common display settings (the points do not depend on them here)
     * @param transformations the painter's transformations
     */
    public GraphicalPointCalculator(MolPainterCommon common, MolPainterTransformations transformations) {
        this.transformations = transformations;
    }

    /**
     * @return the screen point, rounded to pixels
     */
    public Point calcGP(double x, double y, double z) {
        Point2D p = transformations.transform(new DPoint3(x, y, z));
        return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
    }

    /**
     * @return the screen point
     */
    public Point2D calcGP2D(DPoint3 p) {
        return transformations.transform(p);
    }

    public MolPainterTransformations getTransformations() {
        return transformations;
    }
}
