package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

/**
 * Places the brackets of S-groups.
 *
 * <p>A group whose brackets cross bonds (a polymer unit or a multiple group with crossing
 * bonds) gets one bracket across each crossing bond, perpendicular to it at its middle. Any
 * other group gets one bracket pair around its atoms.</p>
 */
public final class SgroupBracketGenerator {

    /** Orientation code of a bracket pair enclosing a rectangle. */
    private static final int ORIENTATION_PAIR = 5;
    /** Orientation code of one single bracket of several. */
    private static final int ORIENTATION_SINGLE = 4;
    /** Space between the atoms and the brackets. */
    private static final double MARGIN = 0.4;
    /** Half length of a bracket across a crossing bond. */
    private static final double HALF_LENGTH = 0.6;

    private SgroupBracketGenerator() {
    }

    public static void generateBracketCoords(Sgroup sg, int btype) {
        generateBracketCoords(sg, btype, false);
    }

    /**
     * Replaces the brackets of the group with new ones of the given type.
     * @param sg the group
     * @param btype bracket type: 0 round, 1 square, 2 braces, 3 chevrons
     * @param extraSpace true to leave twice the usual space around the atoms
     */
    public static void generateBracketCoords(Sgroup sg, int btype, boolean extraSpace) {
        sg.clearObjects();
        if (!sg.hasBrackets() || sg.getAtomCount() == 0) {
            return;
        }
        double margin = extraSpace ? 2 * MARGIN : MARGIN;
        MolBond[] xbonds = sg.findCrossingBonds();
        boolean crossing = (sg instanceof RepeatingUnitSgroup || sg instanceof MultipleSgroup) && xbonds.length > 0;
        if (crossing) {
            for (MolBond b : xbonds) {
                DPoint3 p1 = b.getAtom1().getLocation();
                DPoint3 p2 = b.getAtom2().getLocation();
                double mx = (p1.x + p2.x) / 2;
                double my = (p1.y + p2.y) / 2;
                double dx = p2.x - p1.x;
                double dy = p2.y - p1.y;
                double len = Math.sqrt(dx * dx + dy * dy);
                if (len < 1e-9) {
                    dx = 1;
                    dy = 0;
                    len = 1;
                }
                double px = -dy / len * HALF_LENGTH;
                double py = dx / len * HALF_LENGTH;
                DPoint3[] q = {new DPoint3(mx - px, my - py, 0), new DPoint3(mx + px, my + py, 0)};
                createBracket(sg, q, btype);
            }
        } else {
            double minx = Double.MAX_VALUE;
            double miny = Double.MAX_VALUE;
            double maxx = -Double.MAX_VALUE;
            double maxy = -Double.MAX_VALUE;
            for (int i = 0; i < sg.getAtomCount(); i++) {
                MolAtom a = sg.getAtom(i);
                minx = Math.min(minx, a.getX());
                miny = Math.min(miny, a.getY());
                maxx = Math.max(maxx, a.getX());
                maxy = Math.max(maxy, a.getY());
            }
            MBracket b = new MBracket(new MPoint(minx - margin, miny - margin), new MPoint(maxx + margin, maxy + margin));
            b.setType(btype);
            b.setBracketOrientation(ORIENTATION_PAIR);
            sg.addBracket(b);
        }
    }

    /**
     * Adds a bracket of the given type to the group: from the first to the second point if
     * there are two, else spanning the rectangle of the points.
     * @param q the points of the bracket
     */
    public static void createBracket(Sgroup sg, DPoint3[] q, int btype) {
        double minx = Double.MAX_VALUE;
        double miny = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        double maxy = -Double.MAX_VALUE;
        for (DPoint3 p : q) {
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
        }
        MBracket b = q.length == 2 ? new MBracket(new MPoint(q[0]), new MPoint(q[1]))
                : new MBracket(new MPoint(minx, miny), new MPoint(maxx, maxy));
        b.setType(btype);
        b.setBracketOrientation(ORIENTATION_SINGLE);
        sg.addBracket(b);
    }
}
