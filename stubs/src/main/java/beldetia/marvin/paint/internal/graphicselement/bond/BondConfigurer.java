/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): what the bond
 * shapes are built from, the geometry, widths and colours.
 */
package beldetia.marvin.paint.internal.graphicselement.bond;

import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.colors.FogCalculator;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Settings of building bond shapes.
 */
public abstract class BondConfigurer {

    private final double scale;
    private final MolPainterCommon common;
    private final GraphicalPointCalculator pointCalculator;
    private final FontSettings fontSettings;
    private final ColorCollection colors;
    private final FogCalculator fogCalculator;
    private Color forcedColor;
    private boolean capCalculation = true;

    protected BondConfigurer(double scale, MolPainterCommon common, GraphicalPointCalculator pointCalculator,
            FontSettings fontSettings, ColorCollection colors, FogCalculator fogCalculator) {
        this.scale = scale;
        this.common = common;
        this.pointCalculator = pointCalculator;
        this.fontSettings = fontSettings;
        this.colors = colors;
        this.fogCalculator = fogCalculator;
    }

    /**
     * All bonds get this colour from now on (null: their own colour).
     */
    public void setForcedColor(Color c) {
        forcedColor = c;
    }

    /**
     * Bonds are not shortened at labelled atoms from now on.
     */
    public void disableCapCalculation() {
        capCalculation = false;
    }

    public double getScale() {
        return scale;
    }

    public MolPainterCommon getCommon() {
        return common;
    }

    /**
     * @return the line width in pixels
     */
    public abstract double getLineWidth();

    /**
     * @return the distance of the lines of multiple bonds, in pixels
     */
    public double getBondSpacing() {
        return common.getBondSpacing() * scale;
    }

    /**
     * @return the width of the wide end of wedges, in pixels
     */
    public double getWedgeWidth() {
        return common.getBoldBondWidth() * scale;
    }

    /**
     * @return the distance of hash lines, in pixels
     */
    public double getHashSpacing() {
        return common.getBondHashSpacing() * scale;
    }

    /**
     * @return the colour of the bond
     */
    public Color getColor(MolBond bond) {
        if (forcedColor != null) {
            return forcedColor;
        }
        Color c = colors.getForeground();
        if (fogCalculator != null) {
            DPoint3 m = new DPoint3(bond.getAtom1().getLocation());
            m.add(bond.getAtom2().getLocation());
            m.scale(0.5);
            pointCalculator.getTransformations().viewTransform(m);
            c = fogCalculator.fog(c, m.z);
        }
        return c;
    }

    /**
     * @return the screen point where the bond ends at the atom: the atom's point, moved towards
     * the other atom when the atom has a label
     */
    public Point2D getEndPoint(MolBond bond, MolAtom atom) {
        Point2D p = pointCalculator.calcGP2D(atom.getLocation());
        if (!capCalculation || !AtomLabeller.isLabelVisible(atom, common)) {
            return p;
        }
        Point2D q = pointCalculator.calcGP2D(bond.getOtherAtom(atom).getLocation());
        double d = p.distance(q);
        double cap = fontSettings.getFont().getSize2D() * 0.6;
        if (d <= 2 * cap) {
            return p;
        }
        return new Point2D.Double(p.getX() + (q.getX() - p.getX()) * cap / d,
                p.getY() + (q.getY() - p.getY()) * cap / d);
    }
}
