package beldetia.calculations.cip;

import java.util.Comparator;

/**
 * Comparator to handle priority number by rule 1b: a duplicate atom node whose
 * corresponding atom is nearer to the root ranks higher than a duplicate atom node
 * whose corresponding atom is farther from the root. Nodes that are not
 * duplicates of an atom on their own path tie.
 */
final class Rule1bComparator implements Comparator<CIPObject> {

    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        int d1 = duplicatedDepth(node1);
        int d2 = duplicatedDepth(node2);
        if (d1 < 0 || d2 < 0) {
            return 0;
        }
        return Integer.compare(d1, d2);
    }

    /**
     * The depth (distance from the root) of the ancestor that the phantom node
     * duplicates, or -1 if the node is not such a duplicate.
     */
    private static int duplicatedDepth(CIPObject node) {
        if (!node.isPhantom()) {
            return -1;
        }
        int index = node.getIndex();
        int found = -1;
        int level = 0;
        for (CIPObject p = node.getParent(); p != null; p = p.getParent()) {
            level++;
            if (p.getIndex() == index) {
                found = level;
            }
        }
        // found counts the levels up from the node; the depth from the root is the rest
        return found < 0 ? -1 : level - found;
    }
}
