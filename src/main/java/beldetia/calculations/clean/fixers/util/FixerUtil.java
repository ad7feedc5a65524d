package beldetia.calculations.clean.fixers.util;

import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.Structure2D;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;
import java.util.List;

/**
 * Graph and coordinate helpers shared by the 2D checkers and fixers.
 */
public final class FixerUtil {

    /**
     * Atomic number of the multicenter pseudo atom.
     */
    private static final int MULTICENTER = 137;

    private FixerUtil() {
    }

    /**
     * @return the end of the bond that is not the given atom
     */
    public static <T extends BasicStructure> int getOtherAtom(T structure, int bond, int atom) {
        int a1 = structure.getEndPoint1(bond);
        return a1 == atom ? structure.getEndPoint2(bond) : a1;
    }

    /**
     * @return the other bond of the atom among the given ring bonds, or -1 if there is none
     */
    public static <T extends BasicStructure> int getOtherRingBondOfAtom(T structure, int bond, int atom,
            BitSet ringBonds) {
        for (int connection : structure.getConnectionIndexes(atom)) {
            if (connection != bond && ringBonds.get(connection)) {
                return connection;
            }
        }
        return -1;
    }

    /**
     * @return true if the atom is a multicenter or bonded to one
     */
    public static <T extends BasicStructure> boolean isRelatedToMultiCenter(T structure, int atom) {
        if (structure.getAtomicNumber(atom) == MULTICENTER) {
            return true;
        }
        for (int neighbor : structure.getNeighbors(atom)) {
            if (structure.getAtomicNumber(neighbor) == MULTICENTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if an end of the bond is a multicenter
     */
    public static <T extends BasicStructure> boolean isConnectedToMultiCenter(T structure, int bond) {
        return structure.getAtomicNumber(structure.getEndPoint1(bond)) == MULTICENTER
                || structure.getAtomicNumber(structure.getEndPoint2(bond)) == MULTICENTER;
    }

    public static <T extends BasicStructure & Structure2D> double getBondLengthSquare(T structure, int bond) {
        return structure.getLocation(structure.getEndPoint1(bond))
                .distanceSq(structure.getLocation(structure.getEndPoint2(bond)));
    }

    /**
     * @return a fresh copy of every atom location
     */
    public static <T extends BasicStructure & Structure2D> Point2D[] getCoordinates(T structure) {
        Point2D[] coordinates = new Point2D[structure.getNodeCount()];
        for (int i = 0; i < coordinates.length; i++) {
            Point2D p = structure.getLocation(i);
            coordinates[i] = new Point2D.Double(p.getX(), p.getY());
        }
        return coordinates;
    }

    /**
     * @return the atoms reached from the atom without crossing the excluded bond
     */
    public static <T extends BasicStructure> BitSet getFragment(T structure, int atom, int excludedBond) {
        return getFragment(structure, atom, new int[] {excludedBond});
    }

    /**
     * @return the atoms reached from the atom without crossing the excluded bonds
     */
    public static <T extends BasicStructure> BitSet getFragment(T structure, int atom, int[] excludedBonds) {
        BitSet excluded = new BitSet(structure.getConnectionCount());
        for (int bond : excludedBonds) {
            excluded.set(bond);
        }
        BitSet fragment = new BitSet(structure.getNodeCount());
        Deque<Integer> queue = new ArrayDeque<>();
        fragment.set(atom);
        queue.add(atom);
        while (!queue.isEmpty()) {
            int current = queue.poll();
            for (int bond : structure.getConnectionIndexes(current)) {
                if (excluded.get(bond)) {
                    continue;
                }
                int other = getOtherAtom(structure, bond, current);
                if (!fragment.get(other)) {
                    fragment.set(other);
                    queue.add(other);
                }
            }
        }
        return fragment;
    }

    /**
     * Transforms the points in place.
     */
    public static void transform(List<Point2D> points, AffineTransform transformation) {
        for (Point2D p : points) {
            transformation.transform(p, p);
        }
    }

    /**
     * A structure can be mended by the fixers only if it is 2D and its atoms are not all on one
     * spot; otherwise it needs a full clean.
     */
    public static boolean isFixableMolecule(MoleculeGraph moleculeGraph) {
        if (moleculeGraph.getDim() != 2) {
            return false;
        }
        MoleculeGraph graph = moleculeGraph.getGraphUnion();
        if (graph.getAtomCount() < 2) {
            return graph.getAtomCount() == 1;
        }
        MolAtom first = graph.getAtom(0);
        for (int i = 1; i < graph.getAtomCount(); i++) {
            MolAtom a = graph.getAtom(i);
            if (a.getX() != first.getX() || a.getY() != first.getY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the parity of every atom of the graph
     */
    public static int[] getParitiesOfAllAtoms(MoleculeGraph moleculeGraph) {
        int[] parities = new int[moleculeGraph.getAtomCount()];
        for (int i = 0; i < parities.length; i++) {
            parities[i] = moleculeGraph.getParity(i);
        }
        return parities;
    }
}
