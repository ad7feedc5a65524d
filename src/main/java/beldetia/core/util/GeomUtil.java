package beldetia.core.util;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.SgroupBracketGenerator;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Geometric utilities: arranging fragments, reaction components, R-group members and
 * molecules side by side, S-group brackets, saving and restoring coordinates, placing a
 * new ligand, bond angles and bonds crossing a line.
 * {@link beldetia.marvin.util.CleanUtil} is the public front of most of these methods.
 */
public final class GeomUtil {

    /** Default bond length used when a molecule has no bonds. */
    private static final double DEFAULT_BOND_LENGTH = 1.54;
    /** Space between arranged parts, in bond lengths. */
    private static final double SPACE = 1.5;

    private GeomUtil() {
    }

    /**
     * Moves the fragments of the molecule next to each other so that they do not overlap.
     * @param mol the molecule
     * @return true if the arrangement was done
     */
    public static boolean arrangeComponents(MoleculeGraph mol) {
        return arrangeComponents(mol, true, true);
    }

    public static boolean arrangeComponents(MoleculeGraph mol, boolean objects) {
        return arrangeComponents(mol, objects, true);
    }

    /**
     * Moves the fragments of the molecule next to each other from left to right, keeping
     * their vertical centres on the first fragment's centre line.
     * @param mol the molecule
     * @param objects unused by the atom arrangement: graphical objects are not moved
     * @param frags if false, nothing is done
     * @return true if the arrangement was done
     */
    public static boolean arrangeComponents(MoleculeGraph mol, boolean objects, boolean frags) {
        if (!frags || mol.getAtomCount() == 0) {
            return false;
        }
        List<List<MolAtom>> fragments = fragments(mol);
        if (fragments.size() < 2) {
            return true;
        }
        placeInRow(fragments, averageBondLength(mol) * SPACE);
        return true;
    }

    private static List<List<MolAtom>> fragments(MoleculeGraph mol) {
        int n = mol.getAtomCount();
        int[][] ctab = mol.getCtab();
        boolean[] seen = new boolean[n];
        List<List<MolAtom>> result = new ArrayList<>();
        for (int s = 0; s < n; s++) {
            if (seen[s]) {
                continue;
            }
            List<Integer> queue = new ArrayList<>();
            queue.add(s);
            seen[s] = true;
            for (int k = 0; k < queue.size(); k++) {
                for (int o : ctab[queue.get(k)]) {
                    if (!seen[o]) {
                        seen[o] = true;
                        queue.add(o);
                    }
                }
            }
            List<MolAtom> frag = new ArrayList<>();
            for (int i : queue) {
                frag.add(mol.getAtom(i));
            }
            result.add(frag);
        }
        return result;
    }

    /**
     * Places the atom groups left to right with the given gap between their boxes.
     */
    private static void placeInRow(List<List<MolAtom>> groups, double gap) {
        double[] first = box(groups.get(0));
        double x = first[2] + gap;
        double cy = (first[1] + first[3]) / 2;
        for (int g = 1; g < groups.size(); g++) {
            List<MolAtom> atoms = groups.get(g);
            if (atoms.isEmpty()) {
                continue;
            }
            double[] b = box(atoms);
            translate(atoms, x - b[0], cy - (b[1] + b[3]) / 2);
            x += b[2] - b[0] + gap;
        }
    }

    /**
     * @return minx, miny, maxx, maxy of the atoms
     */
    private static double[] box(List<MolAtom> atoms) {
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (MolAtom a : atoms) {
            b[0] = Math.min(b[0], a.getX());
            b[1] = Math.min(b[1], a.getY());
            b[2] = Math.max(b[2], a.getX());
            b[3] = Math.max(b[3], a.getY());
        }
        if (atoms.isEmpty()) {
            Arrays.fill(b, 0);
        }
        return b;
    }

    private static void translate(List<MolAtom> atoms, double dx, double dy) {
        for (MolAtom a : atoms) {
            a.setXYZ(a.getX() + dx, a.getY() + dy, a.getZ());
        }
    }

    private static List<MolAtom> atomsOf(MoleculeGraph m) {
        List<MolAtom> atoms = new ArrayList<>(m.getAtomCount());
        for (int i = 0; i < m.getAtomCount(); i++) {
            atoms.add(m.getAtom(i));
        }
        return atoms;
    }

    private static double averageBondLength(MoleculeGraph m) {
        int n = m.getBondCount();
        if (n == 0) {
            return DEFAULT_BOND_LENGTH;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            MolBond b = m.getBond(i);
            MolAtom a1 = b.getAtom1();
            MolAtom a2 = b.getAtom2();
            sum += Math.sqrt(sq(a1.getX() - a2.getX()) + sq(a1.getY() - a2.getY()) + sq(a1.getZ() - a2.getZ()));
        }
        double avg = sum / n;
        return avg > 1e-6 ? avg : DEFAULT_BOND_LENGTH;
    }

    private static double sq(double x) {
        return x * x;
    }

    /**
     * Arranges the components of a reaction from left to right: reactants, the space of the
     * arrow with the agents above it, then the products; the arrow is recalculated.
     * @param m the reaction
     */
    public static void arrangeReaction(RxnMolecule m) {
        double gap = SPACE * DEFAULT_BOND_LENGTH;
        List<List<MolAtom>> agentGroups = new ArrayList<>();
        for (int i = 0; i < m.getAgentCount(); i++) {
            agentGroups.add(atomsOf(m.getAgent(i)));
        }
        agentGroups.removeIf(List::isEmpty);
        List<MolAtom> agents = new ArrayList<>();
        if (!agentGroups.isEmpty()) {
            // the agents side by side, not on top of each other
            placeInRow(agentGroups, gap);
            agentGroups.forEach(agents::addAll);
        }
        // the arrow (null in the list) is as long as the agents, at least 3 bonds
        double arrowLength = Math.max(3 * DEFAULT_BOND_LENGTH, agents.isEmpty() ? 0 : width(agents) + gap);
        List<List<MolAtom>> row = new ArrayList<>();
        for (int i = 0; i < m.getReactantCount(); i++) {
            row.add(atomsOf(m.getReactant(i)));
        }
        row.add(null);
        for (int i = 0; i < m.getProductCount(); i++) {
            row.add(atomsOf(m.getProduct(i)));
        }
        row.removeIf(g -> g != null && g.isEmpty());
        List<MolAtom> reference = row.get(0) != null ? row.get(0) : row.size() > 1 ? row.get(1) : agents;
        if (reference.isEmpty()) {
            return;
        }
        double[] rb = box(reference);
        double x = rb[0];
        double cy = (rb[1] + rb[3]) / 2;
        for (List<MolAtom> atoms : row) {
            if (atoms == null) {
                if (!agents.isEmpty()) {
                    double[] b = box(agents);
                    translate(agents, x + (arrowLength - (b[2] - b[0])) / 2 - b[0], cy + gap - b[1]);
                }
                x += arrowLength + gap;
            } else {
                double[] b = box(atoms);
                translate(atoms, x - b[0], cy - (b[1] + b[3]) / 2);
                x += b[2] - b[0] + gap;
            }
        }
        m.recalcReactionArrow();
    }

    private static double width(List<MolAtom> atoms) {
        double[] b = box(atoms);
        return b[2] - b[0];
    }

    /**
     * Arranges the root and the R-group members of an R-group query: the root stays in
     * place, each R-group's members are placed in a row below it, one row per R-group.
     * @param m the R-group query
     */
    public static void arrangeRgoups(RgMolecule m) {
        Molecule root = m.getRoot();
        double gap = SPACE * averageBondLength(root);
        double[] rb = root.getAtomCount() > 0 ? box(atomsOf(root)) : new double[4];
        double y = rb[1] - gap;
        for (int r = 0; r < m.getRgroupCount(); r++) {
            List<List<MolAtom>> members = new ArrayList<>();
            for (int k = 0; k < m.getRgroupMemberCount(r); k++) {
                List<MolAtom> atoms = atomsOf(m.getRgroupMember(r, k));
                if (!atoms.isEmpty()) {
                    members.add(atoms);
                }
            }
            double x = rb[0];
            double height = 0;
            for (List<MolAtom> atoms : members) {
                double[] b = box(atoms);
                translate(atoms, x - b[0], y - b[3]);
                x += b[2] - b[0] + gap;
                height = Math.max(height, b[3] - b[1]);
            }
            y -= height + gap;
        }
    }

    /**
     * Arranges molecules in a grid, row by row.
     * @param mo the molecules
     * @param distance space between the molecules, in bond lengths
     * @param column number of molecules in a row
     */
    public static void arrangeMolecules(MoleculeGraph[] mo, int distance, int column) {
        if (mo.length == 0) {
            return;
        }
        int cols = Math.max(1, column);
        double gap = Math.max(distance, 1) * DEFAULT_BOND_LENGTH;
        double cellW = 0;
        double cellH = 0;
        for (MoleculeGraph m : mo) {
            if (m.getAtomCount() > 0) {
                double[] b = box(atomsOf(m));
                cellW = Math.max(cellW, b[2] - b[0]);
                cellH = Math.max(cellH, b[3] - b[1]);
            }
        }
        for (int i = 0; i < mo.length; i++) {
            List<MolAtom> atoms = atomsOf(mo[i]);
            if (atoms.isEmpty()) {
                continue;
            }
            double[] b = box(atoms);
            double cx = (i % cols) * (cellW + gap) + cellW / 2;
            double cy = -(i / cols) * (cellH + gap) - cellH / 2;
            translate(atoms, cx - (b[0] + b[2]) / 2, cy - (b[1] + b[3]) / 2);
        }
    }

    /**
     * Places the data of the data S-groups. The data labels of this model are drawn at
     * their S-group atoms and store no position, so there is nothing to move.
     * @param m the molecule
     */
    public static void arrangeDataSgroupData(MoleculeGraph m) {
    }

    /**
     * Places the data of the relative data S-groups; as {@link #arrangeDataSgroupData}.
     * @param m the molecule
     */
    public static void arrangeRelativeDataSgroupData(MoleculeGraph m) {
    }

    /**
     * Recalculates the brackets of the S-groups of the molecule, keeping their types.
     * @param m the molecule
     */
    public static void arrangeSgBrackets(MoleculeGraph m) {
        if (!(m instanceof Molecule)) {
            return;
        }
        Molecule mol = (Molecule) m;
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg.hasBrackets()) {
                List<MBracket> brackets = sg.getBrackets();
                int type = brackets.isEmpty() ? 1 : brackets.get(0).getType();
                SgroupBracketGenerator.generateBracketCoords(sg, type);
            }
        }
    }

    /**
     * Calculates the "badness" of the atom sa: the sum of the inverse squared distances from
     * sa to the atoms of mol1 and mol2, except to the atoms bonded to sa by xbonds. A lower
     * value means a better position.
     */
    public static double calcBadness(MoleculeGraph mol1, MoleculeGraph mol2, MolAtom sa, MolBond[] xbonds) {
        double badness = 0;
        for (MoleculeGraph m : new MoleculeGraph[] {mol1, mol2}) {
            if (m == null) {
                continue;
            }
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom a = m.getAtom(i);
                if (a == sa || isXBondEnd(sa, a, xbonds)) {
                    continue;
                }
                double d2 = sq(a.getX() - sa.getX()) + sq(a.getY() - sa.getY()) + sq(a.getZ() - sa.getZ());
                badness += 1 / Math.max(d2, 1e-6);
            }
        }
        return badness;
    }

    private static boolean isXBondEnd(MolAtom sa, MolAtom a, MolBond[] xbonds) {
        if (xbonds != null) {
            for (MolBond b : xbonds) {
                if (b.getAtom1() == sa && b.getAtom2() == a || b.getAtom2() == sa && b.getAtom1() == a) {
                    return true;
                }
            }
        }
        return false;
    }

    public static double[] createSavedCoordsArray(MoleculeGraph g) {
        return new double[3 * g.getAtomCount()];
    }

    public static void saveCoords(MoleculeGraph g, double[] coords) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            coords[3 * i] = a.getX();
            coords[3 * i + 1] = a.getY();
            coords[3 * i + 2] = a.getZ();
        }
    }

    public static void restoreCoords(MoleculeGraph g, double[] coords) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            g.getAtom(i).setXYZ(coords[3 * i], coords[3 * i + 1], coords[3 * i + 2]);
        }
    }

    /**
     * Places a new ligand of the atom in 2D at the bisector of the largest free angle between
     * the atom's other bonds.
     * @param atom the atom with fixed coordinates
     * @param ligand the ligand to place
     * @param bondlength the bond length, or a non-positive value for the average bond length
     *        of the atom's molecule
     */
    public static void setBestLigandPosition(MolAtom atom, MolAtom ligand, double bondlength) {
        double len = bondlength;
        if (len <= 0) {
            len = atom.getParent() != null ? averageBondLength(atom.getParent()) : DEFAULT_BOND_LENGTH;
        }
        List<Double> angles = new ArrayList<>();
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom o = atom.getLigand(i);
            if (o != ligand) {
                angles.add(Math.atan2(o.getY() - atom.getY(), o.getX() - atom.getX()));
            }
        }
        double dir;
        if (angles.isEmpty()) {
            dir = 0;
        } else if (angles.size() == 1) {
            // continue a zigzag chain: 120 degrees from the only other bond
            dir = angles.get(0) + 2 * Math.PI / 3;
        } else {
            double[] largest = largestGap(angles);
            dir = largest[0] + largest[1] / 2;
        }
        ligand.setXYZ(atom.getX() + len * Math.cos(dir), atom.getY() + len * Math.sin(dir), atom.getZ());
    }

    /**
     * @return the start angle and the size of the largest gap between the sorted angles
     */
    private static double[] largestGap(List<Double> angles) {
        double[] a = angles.stream().mapToDouble(Double::doubleValue).sorted().toArray();
        double bestStart = a[a.length - 1];
        double best = a[0] + 2 * Math.PI - a[a.length - 1];
        for (int i = 1; i < a.length; i++) {
            if (a[i] - a[i - 1] > best) {
                best = a[i] - a[i - 1];
                bestStart = a[i - 1];
            }
        }
        return new double[] {bestStart, best};
    }

    /**
     * Finds the largest angle between neighbouring bonds of the atom in 2D.
     * @param a the atom
     * @return the start direction and the size of the largest angle, in radians
     */
    public static double[] getLargestBondAngle2D(MolAtom a) {
        List<Double> angles = new ArrayList<>();
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom o = a.getLigand(i);
            angles.add(Math.atan2(o.getY() - a.getY(), o.getX() - a.getX()));
        }
        if (angles.isEmpty()) {
            return new double[] {0, 2 * Math.PI};
        }
        return largestGap(angles);
    }

    /**
     * Calculates the 2D directions of the given bonds of an atom.
     * @param a the atom
     * @param bi indices of bonds of the atom
     * @return the direction angles in radians, in the order of bi
     */
    public static double[] bondAngles(MolAtom a, int[] bi) {
        double[] angles = new double[bi.length];
        for (int i = 0; i < bi.length; i++) {
            MolAtom o = a.getBond(bi[i]).getOtherAtom(a);
            angles[i] = Math.atan2(o.getY() - a.getY(), o.getX() - a.getX());
        }
        return angles;
    }

    /**
     * Calculates the angles between neighbouring bond directions going round the atom.
     * @param angles bond direction angles
     * @param bi bond indices in the order of angles; sorted with the angles if given
     * @param order if not null, receives the positions of the bonds in angular order
     * @return the angle differences, each between 0 and 2 pi, summing to 2 pi
     */
    public static double[] calcAngleDiffs(double[] angles, int[] bi, int[] order) {
        int n = angles.length;
        Integer[] idx = new Integer[n];
        for (int i = 0; i < n; i++) {
            idx[i] = i;
        }
        Arrays.sort(idx, (p, q) -> Double.compare(norm(angles[p]), norm(angles[q])));
        double[] diffs = new double[n];
        for (int i = 0; i < n; i++) {
            double next = norm(angles[idx[(i + 1) % n]]);
            double cur = norm(angles[idx[i]]);
            double d = next - cur;
            if (d <= 0) {
                d += 2 * Math.PI;
            }
            diffs[i] = d;
            if (order != null && i < order.length) {
                order[i] = idx[i];
            }
        }
        if (bi != null) {
            int[] unsorted = bi.clone();
            for (int i = 0; i < n; i++) {
                bi[i] = unsorted[idx[i]];
            }
        }
        return diffs;
    }

    private static double norm(double angle) {
        double a = angle % (2 * Math.PI);
        return a < 0 ? a + 2 * Math.PI : a;
    }

    /**
     * Calculates the point at a relative position k along the line s1s2.
     */
    public static DPoint3 calcDividingPoint(DPoint3 s1, DPoint3 s2, double k) {
        return new DPoint3(s1.x + k * (s2.x - s1.x), s1.y + k * (s2.y - s1.y), s1.z + k * (s2.z - s1.z));
    }

    /**
     * Calculates a bracket across the bond s1s2 at its middle: a line perpendicular to the
     * bond, k times the bond length long.
     * @return the two end points of the bracket
     */
    public static DPoint3[] calcSimplePolymerBracket(DPoint3 s1, DPoint3 s2, double k) {
        DPoint3 m = calcDividingPoint(s1, s2, 0.5);
        double dx = s2.x - s1.x;
        double dy = s2.y - s1.y;
        double h = k / 2;
        return new DPoint3[] {new DPoint3(m.x + dy * h, m.y - dx * h, m.z), new DPoint3(m.x - dy * h, m.y + dx * h, m.z)};
    }

    /**
     * Calculates the end points of the bracket ticks: from each of the two bracket points,
     * a tick of bracketLen pointing towards bondxy, parallel to the bond.
     * @param q the two bracket points
     * @param bondxy a point on the side the ticks point to
     * @param bracketLen the tick length
     * @return the tick end points, one for each bracket point
     */
    public static DPoint3[] calcBracketEndPoints(DPoint3[] q, DPoint3 bondxy, double bracketLen) {
        double bx = q[1].x - q[0].x;
        double by = q[1].y - q[0].y;
        double len = Math.sqrt(bx * bx + by * by);
        if (len < 1e-9) {
            return new DPoint3[] {new DPoint3(q[0].x, q[0].y, q[0].z), new DPoint3(q[1].x, q[1].y, q[1].z)};
        }
        double nx = -by / len;
        double ny = bx / len;
        double mx = (q[0].x + q[1].x) / 2;
        double my = (q[0].y + q[1].y) / 2;
        if (nx * (bondxy.x - mx) + ny * (bondxy.y - my) < 0) {
            nx = -nx;
            ny = -ny;
        }
        return new DPoint3[] {
            new DPoint3(q[0].x + nx * bracketLen, q[0].y + ny * bracketLen, q[0].z),
            new DPoint3(q[1].x + nx * bracketLen, q[1].y + ny * bracketLen, q[1].z)};
    }

    /**
     * Finds the bonds that cross the segment e1e2 in 2D.
     * @param b the bonds to check
     * @param e1 one end of the segment
     * @param e2 other end of the segment
     * @param strict if true, a bond that only touches the segment does not cross it
     * @return the crossing bonds, an empty array if there is none
     */
    public static MolBond[] getCrossingBonds(MolBond[] b, DPoint3 e1, DPoint3 e2, boolean strict) {
        List<MolBond> result = new ArrayList<>();
        for (MolBond bond : b) {
            MolAtom a1 = bond.getAtom1();
            MolAtom a2 = bond.getAtom2();
            double d1 = side(e1, e2, a1.getX(), a1.getY());
            double d2 = side(e1, e2, a2.getX(), a2.getY());
            double d3 = side2(a1, a2, e1);
            double d4 = side2(a1, a2, e2);
            boolean crosses = strict ? d1 * d2 < 0 && d3 * d4 < 0 : d1 * d2 <= 0 && d3 * d4 <= 0;
            if (crosses) {
                result.add(bond);
            }
        }
        return result.toArray(new MolBond[0]);
    }

    private static double side(DPoint3 p, DPoint3 q, double x, double y) {
        return (q.x - p.x) * (y - p.y) - (q.y - p.y) * (x - p.x);
    }

    private static double side2(MolAtom p, MolAtom q, DPoint3 r) {
        return (q.getX() - p.getX()) * (r.y - p.getY()) - (q.getY() - p.getY()) * (r.x - p.getX());
    }
    /**
     * The distance of two segments in 2D, zero if they cross.
     * @param p1 one end of the first segment
     * @param p2 other end of the first segment
     * @param q1 one end of the second segment
     * @param q2 other end of the second segment
     * @return the smallest distance of a point of one segment from the other
     */
    public static double dist2DSegmentToSegment(Point2D p1, Point2D p2,
            Point2D q1, Point2D q2) {
        if (Line2D.linesIntersect(p1.getX(), p1.getY(), p2.getX(), p2.getY(),
                q1.getX(), q1.getY(), q2.getX(), q2.getY())) {
            return 0;
        }
        return Math.min(Math.min(Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), q1.getX(), q1.getY()),
                        Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), q2.getX(), q2.getY())),
                Math.min(Line2D.ptSegDist(q1.getX(), q1.getY(), q2.getX(), q2.getY(), p1.getX(), p1.getY()),
                        Line2D.ptSegDist(q1.getX(), q1.getY(), q2.getX(), q2.getY(), p2.getX(), p2.getY())));
    }
}
