package beldetia.calculations.cip;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the children of a digraph node step by step: each comparator only orders
 * the children that all previous comparators left tied (the clusters of the node),
 * and splits the clusters where it finds a difference.
 */
final class CIPSorting {

    private CIPSorting() {
    }

    /**
     * Sorts the children of the node within its clusters and refines the clusters.
     * @param node the node
     * @param cmp the comparator; negative result means higher priority
     * @return false if the comparator broke a tie, true if it left the clusters unchanged
     */
    static boolean sortChildren(CIPObject node, Comparator<CIPObject> cmp) {
        CIPObject[] children = node.getChildren();
        int[] cluster = node.getCluster();
        int[] newCluster = new int[children.length];
        int clusterCount = 0;
        boolean unchanged = true;
        int start = 0;
        for (int c = 0; c < cluster.length && cluster[c] > 0; c++) {
            int size = cluster[c];
            int end = start + size;
            if (size > 1) {
                Arrays.sort(children, start, end, cmp);
                int subStart = start;
                for (int i = start + 1; i <= end; i++) {
                    if (i == end || cmp.compare(children[i - 1], children[i]) != 0) {
                        newCluster[clusterCount++] = i - subStart;
                        subStart = i;
                    }
                }
                if (newCluster[clusterCount - 1] != size) {
                    unchanged = false;
                }
            } else {
                newCluster[clusterCount++] = size;
            }
            start = end;
        }
        node.setCluster(newCluster);
        return unchanged;
    }

    /**
     * Applies the rules one after the other.
     * @param node the node
     * @param rules the rules in order of precedence
     * @return true if rule 5 decided the order of some ligands, that is, the node is
     *         pseudoasymmetric
     */
    static boolean sortChildren(CIPObject node, List<DigraphTraversal> rules) {
        boolean pseudoAsymmetric = false;
        for (DigraphTraversal rule : rules) {
            if (!rule.sortChildren(node, rule) && rule.getRule() == CIPRules.Rule.RULE5) {
                pseudoAsymmetric = true;
            }
        }
        return pseudoAsymmetric;
    }
}
