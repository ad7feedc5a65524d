package beldetia.enumeration;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Atom marks used by the aromaticity analysis of Markush structures. Marks are atom properties:
 * the ring under analysis ({@link #markAtoms(Molecule, int[])}), marks of other analysis steps
 * under their own keys, and the ambiguous aromatic rings found, each atom of the k-th ambiguous
 * ring holding the key {@code AMBIGAROM_RING_k}.
 */
public final class AromUtil {

    private static final String RING_MARKER = "AROMUTIL_RING";
    private static final String AMBIG_AROM_RING_MARKER = "AMBIGAROM_RING_";
    private static final Integer MARK = 1;
    private static final int RATOM = 134;

    private AromUtil() {
    }

    /**
     * Returns the smallest set of smallest rings of the graph.
     */
    public static int[][] getSSSR(MoleculeGraph graph) {
        return graph.getSSSR();
    }

    /**
     * Marks the atoms of the ring under analysis.
     */
    public static void markAtoms(Molecule mol, int[] ring) {
        for (int i : ring) {
            mol.getAtom(i).putProperty(RING_MARKER, MARK);
        }
    }

    /**
     * Marks the atoms of the k-th ambiguous aromatic ring.
     */
    public static void markAtoms(MoleculeGraph graph, int[] ring, int k) {
        for (int i : ring) {
            graph.getAtom(i).putProperty(AMBIG_AROM_RING_MARKER + k, MARK);
        }
    }

    /**
     * Removes the given mark from every atom.
     */
    public static void unmarkMol(MoleculeGraph graph, String key) {
        for (int i = 0; i < graph.getAtomCount(); i++) {
            graph.getAtom(i).removeProperty(key);
        }
    }

    /**
     * Removes the ring-under-analysis mark from every atom.
     */
    public static void unmarkMol(MoleculeGraph graph) {
        unmarkMol(graph, RING_MARKER);
    }

    /**
     * Removes the given mark from the atoms of the given indices.
     */
    public static void unmarkAtoms(Molecule mol, int[] indexes, String key) {
        for (int i : indexes) {
            mol.getAtom(i).removeProperty(key);
        }
    }

    /**
     * Tells whether the atom holds the given mark.
     */
    public static boolean isMarkedAtom(MolAtom atom, String key) {
        return atom.getProperty(key) != null;
    }

    /**
     * Returns the atoms marked as the ring under analysis in ring order, or null if they do not
     * form one ring.
     */
    public static int[] getMarkedRing(Molecule mol) {
        List<MolAtom> marked = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (isMarkedAtom(mol.getAtom(i), RING_MARKER)) {
                marked.add(mol.getAtom(i));
            }
        }
        if (marked.size() < 3) {
            return null;
        }
        int[] ring = new int[marked.size()];
        MolAtom prev = null;
        MolAtom cur = marked.get(0);
        for (int n = 0; n < ring.length; n++) {
            ring[n] = mol.indexOf(cur);
            MolAtom next = null;
            int markedNeighbours = 0;
            for (int j = 0; j < cur.getBondCount(); j++) {
                MolAtom l = cur.getLigand(j);
                if (isMarkedAtom(l, RING_MARKER)) {
                    markedNeighbours++;
                    if (l != prev && next == null) {
                        next = l;
                    }
                }
            }
            if (markedNeighbours != 2 || next == null) {
                return null;
            }
            prev = cur;
            cur = next;
        }
        return cur == marked.get(0) ? ring : null;
    }

    /**
     * Returns the first ambiguous aromatic ring mark of the atom, or null if it has none.
     */
    public static String getFirstAmbigAromRingMarker(MolAtom atom) {
        String first = null;
        for (String key : atom.propertyKeySet()) {
            if (key.startsWith(AMBIG_AROM_RING_MARKER)
                    && (first == null || getAmbigAromRingMarkerIndex(key) < getAmbigAromRingMarkerIndex(first))) {
                first = key;
            }
        }
        return first;
    }

    /**
     * Returns the index of the ambiguous aromatic ring of a mark.
     */
    public static int getAmbigAromRingMarkerIndex(String marker) {
        return Integer.parseInt(marker.substring(AMBIG_AROM_RING_MARKER.length()));
    }

    /**
     * Removes every ambiguous aromatic ring mark.
     */
    public static void clearAmbigAromRingMarkers(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom a = union.getAtom(i);
            for (String key : new ArrayList<>(a.propertyKeySet())) {
                if (key.startsWith(AMBIG_AROM_RING_MARKER)) {
                    a.removeProperty(key);
                }
            }
        }
    }

    /**
     * An R-atom in an ambiguous aromatic ring passes the ring on through its members: the atoms
     * on the shortest path between the two attachment atoms of each member get the marks of the
     * R-atom.
     */
    public static void markAmbigAromPathsInRgroupMembers(RgMolecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom ratom = union.getAtom(i);
            if (ratom.getAtno() != RATOM || getFirstAmbigAromRingMarker(ratom) == null) {
                continue;
            }
            int rgIndex = mol.findRgroupIndex(ratom.getRgroup());
            if (rgIndex < 0) {
                continue;
            }
            for (int m = 0; m < mol.getRgroupMemberCount(rgIndex); m++) {
                MolAtom[] att = MolImportUtil.getAttachments(mol.getRgroupMember(rgIndex, m));
                if (att.length != 2) {
                    continue;
                }
                for (MolAtom a : shortestPath(att[0], att[1])) {
                    for (String key : ratom.propertyKeySet()) {
                        if (key.startsWith(AMBIG_AROM_RING_MARKER)) {
                            a.putProperty(key, MARK);
                        }
                    }
                }
            }
        }
    }

    private static List<MolAtom> shortestPath(MolAtom from, MolAtom to) {
        Map<MolAtom, MolAtom> parent = new HashMap<>();
        Deque<MolAtom> queue = new ArrayDeque<>();
        parent.put(from, from);
        queue.add(from);
        while (!queue.isEmpty() && !parent.containsKey(to)) {
            MolAtom a = queue.poll();
            for (int j = 0; j < a.getBondCount(); j++) {
                MolAtom l = a.getLigand(j);
                if (parent.putIfAbsent(l, a) == null) {
                    queue.add(l);
                }
            }
        }
        List<MolAtom> path = new ArrayList<>();
        if (parent.containsKey(to)) {
            for (MolAtom a = to; a != from; a = parent.get(a)) {
                path.add(a);
            }
            path.add(from);
        }
        return path;
    }
}
