/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): builds the
 * drawn shape of a bond from its type: parallel lines for multiple bonds, a filled triangle for
 * wedges, hash lines for hashed wedges, dashes for query and coordinate bonds.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.factory;

import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.struc.MolBond;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Creates bond representations.
 */
public final class BondRepresentationFactorySelector {

    private BondRepresentationFactorySelector() {
    }

    /**
     * @return the shape of the bond under the configuration
     */
    public static BondRepresentation createBondShape(MolBond bond, BondConfigurer configurer) {
        BondRepresentation r = new BondRepresentation(configurer.getColor(bond), configurer.getLineWidth());
        Point2D p1 = configurer.getEndPoint(bond, bond.getAtom1());
        Point2D p2 = configurer.getEndPoint(bond, bond.getAtom2());
        double dx = p2.getX() - p1.getX();
        double dy = p2.getY() - p1.getY();
        double len = Math.hypot(dx, dy);
        if (len == 0) {
            return r;
        }
        // unit normal
        double nx = -dy / len;
        double ny = dx / len;
        double d = configurer.getBondSpacing();
        int wedge = bond.getFlags() & MolBond.STEREO1_MASK;
        switch (bond.getType()) {
            case MolBond.SINGLE:
                if (wedge == MolBond.UP) {
                    r.addFill(wedge(p1, p2, nx, ny, configurer.getWedgeWidth() / 2));
                } else if (wedge == MolBond.DOWN) {
                    addHashes(r, p1, p2, nx, ny, configurer.getWedgeWidth() / 2, configurer.getHashSpacing());
                } else if (wedge == MolBond.WIGGLY) {
                    r.addLine(wiggly(p1, dx, dy, len, nx, ny, configurer.getWedgeWidth() / 2));
                } else if ((bond.getFlags() & MolBond.HASHED) != 0) {
                    addHashes(r, p1, p2, nx, ny, configurer.getWedgeWidth() / 2, configurer.getHashSpacing());
                } else if ((bond.getFlags() & MolBond.BOLD) != 0) {
                    r.addFill(band(p1, p2, nx, ny, configurer.getWedgeWidth() / 2));
                } else {
                    r.addLine(line(p1, p2, 0, 0));
                }
                break;
            case MolBond.DOUBLE:
                r.addLine(line(p1, p2, nx * d / 2, ny * d / 2));
                r.addLine(line(p1, p2, -nx * d / 2, -ny * d / 2));
                break;
            case MolBond.TRIPLE:
                r.addLine(line(p1, p2, 0, 0));
                r.addLine(line(p1, p2, nx * d, ny * d));
                r.addLine(line(p1, p2, -nx * d, -ny * d));
                break;
            case MolBond.AROMATIC:
            case MolBond.SINGLE_OR_AROMATIC:
            case MolBond.DOUBLE_OR_AROMATIC:
            case MolBond.SINGLE_OR_DOUBLE:
                r.addLine(line(p1, p2, nx * d / 2, ny * d / 2));
                r.addDashedLine(line(p1, p2, -nx * d / 2, -ny * d / 2));
                break;
            case MolBond.ANY:
                if (AnyBondStyle.SOLID.toString().equals(configurer.getCommon().getAnyBond())) {
                    r.addLine(line(p1, p2, 0, 0));
                } else {
                    r.addDashedLine(line(p1, p2, 0, 0));
                }
                break;
            default:
                r.addDashedLine(line(p1, p2, 0, 0));
                break;
        }
        return r;
    }

    private static Line2D line(Point2D p1, Point2D p2, double ox, double oy) {
        return new Line2D.Double(p1.getX() + ox, p1.getY() + oy, p2.getX() + ox, p2.getY() + oy);
    }

    private static Path2D wedge(Point2D p1, Point2D p2, double nx, double ny, double hw) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(p1.getX(), p1.getY());
        p.lineTo(p2.getX() + nx * hw, p2.getY() + ny * hw);
        p.lineTo(p2.getX() - nx * hw, p2.getY() - ny * hw);
        p.closePath();
        return p;
    }

    private static Path2D band(Point2D p1, Point2D p2, double nx, double ny, double hw) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(p1.getX() + nx * hw, p1.getY() + ny * hw);
        p.lineTo(p2.getX() + nx * hw, p2.getY() + ny * hw);
        p.lineTo(p2.getX() - nx * hw, p2.getY() - ny * hw);
        p.lineTo(p1.getX() - nx * hw, p1.getY() - ny * hw);
        p.closePath();
        return p;
    }

    private static void addHashes(BondRepresentation r, Point2D p1, Point2D p2, double nx, double ny, double hw,
            double spacing) {
        double len = p1.distance(p2);
        int n = Math.max(3, (int) (len / Math.max(2, spacing)));
        for (int i = 1; i <= n; i++) {
            double t = (double) i / n;
            double x = p1.getX() + (p2.getX() - p1.getX()) * t;
            double y = p1.getY() + (p2.getY() - p1.getY()) * t;
            double w = hw * t;
            r.addLine(new Line2D.Double(x + nx * w, y + ny * w, x - nx * w, y - ny * w));
        }
    }

    private static Path2D wiggly(Point2D p1, double dx, double dy, double len, double nx, double ny, double hw) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(p1.getX(), p1.getY());
        int n = Math.max(4, (int) (len / Math.max(2, hw)));
        for (int i = 1; i <= n; i++) {
            double t = (double) i / n;
            double side = i == n ? 0 : (i % 2 == 0 ? -hw : hw);
            p.lineTo(p1.getX() + dx * t + nx * side, p1.getY() + dy * t + ny * side);
        }
        return p;
    }
}
