package beldetia.calculations.cip;

import beldetia.common.util.Pair;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Handles the traversal during construction of hierarchy (processing) and generation of sequence rule (sorting)
 */
final class DigraphTraversal implements Comparator<CIPObject> {

    private final DigraphConstructor constructor;
    private final CIPRules.CIPRulesCollection rulesCollection;
    private final Comparator<CIPObject> ruleComparator;
    private final CIPRules.Rule rule;
    private static final Logger LOGGER = Logger.getLogger(DigraphTraversal.class.getName());
    /**
     * Cache of child orderings, keyed by node and comparator class. The value holds the sort
     * result and the resulting child order.
     */
    private final Map<List<Object>, Pair<Boolean, CIPObject[]>> sortMemory = new HashMap<>();

    /**
     * Constructs DigraphTraversal for a digraph
     * @param constructor handles construction of digraph
     * @param rulesCollection the collection of CIP rules
     * @param rule the current rule
     */
    DigraphTraversal(DigraphConstructor constructor, CIPRules.CIPRulesCollection rulesCollection, CIPRules.Rule rule) {
        this.constructor = constructor;
        this.rule = rule;
        ruleComparator = CIPRules.createRuleComparator(rule, constructor, rulesCollection);
        this.rulesCollection = rulesCollection;
    }

    /**
     * Compare two CIPObject
     * @param node1 the first node, which is compared with the second one
     * @param node2 The second node
     * @return negative number in case of the first node is less than the second one. Zero in case of the two nodes are
     * the same. Positive number in case of the first one is greater than the second one.
     */
    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        // Zero for the roots, since the roots themselves are compared directly by the rule
        // comparator.
        int hydrogenCount1 = 0, hydrogenCount2 = 0;
        CIPObject[] children1 = {node1};
        CIPObject[] children2 = {node2};

        Queue<CIPObject> queue1 = new LinkedList<>();
        Queue<CIPObject> queue2 = new LinkedList<>();

        CIPObject child1 = null;
        CIPObject child2 = null;

        boolean finished = false;
        int result = 0;

        // Walks both branches breadth-first in lockstep. Each round compares the current children
        // pairwise, then their counts, then the hydrogen counts of their parents.
        while(!finished) {
            rulesCollection.incrementCalculationCount();
            // When the calculation limit is hit, the loop exits with result still 0, so the pair
            // is treated as tied.
            if (rulesCollection.isLimitReached()) {
                break;
            }
            int res;
            int childCount = Math.min(children1.length, children2.length);

            for (int i = 0; i < childCount; i++) {
                res = ruleComparator.compare(children1[i], children2[i]);
                if (res != 0) {
                    return res;
                }
            }

            // The branch with more children is ordered first. If node2 has more, 1 is returned.
            int difference = children2.length - children1.length;
            if (difference != 0) {
                return (int) Math.signum(difference);
            }

            // Likewise, the node whose parent carries more hydrogens is ordered first.
            difference = hydrogenCount2 - hydrogenCount1;
            if (difference != 0) {
                return (int) Math.signum(difference);
            }

            boolean addChildrenToQueue = true;

            // Only the first round starts with exactly one child per side, so child1 and child2
            // are non-null whenever this branch runs.
            if (childCount > 1) {
                //Sort the children by this traversal unless the two branches have the same offsprings
                if (isSortNeeded(child1, child2)) {
                    // Children are ordered by this full, recursive comparison so that deeper ties
                    // are resolved before enqueuing.
                    sortChildren(child1, this);
                    sortChildren(child2, this);
                } else {
                    // The branches are known to be identical here, so this subtree is not explored
                    // further.
                    addChildrenToQueue = false;
                }
            }
            if (addChildrenToQueue) {
                for (int i = 0; i < childCount; i++) {
                    queue1.offer(children1[i]);
                    queue2.offer(children2[i]);
                }
            }

            child1 = queue1.poll();
            child2 = queue2.poll();

            // If one side runs out of nodes first, the side that still has nodes compares greater.
            // If both run out, the result is a tie.
            if (child1 == null || child2 == null) {
                if (child1 == null && child2 != null) {
                    result = -1;
                } else if (child1 != null) {
                    result = 1;
                }
                break;
            }

            //Next
            constructor.next(child1);
            constructor.next(child2);

            hydrogenCount1 = child1.getHydrogenCount();
            hydrogenCount2 = child2.getHydrogenCount();

            children1 = child1.getChildren();
            children2 = child2.getChildren();

            //Sort the children of the child by the rule comparator
            sortChildren(child1, ruleComparator);
            sortChildren(child2, ruleComparator);
        }

        return result;
    }

    /**
     * Returns false only when both nodes are the same real atom under the same parent and have
     * identical, all-real grandchildren. Also required is a rotatable single bond to the parent or
     * equal routes.
     */
    private boolean isSortNeeded(CIPObject child1, CIPObject child2) {
        Set<Integer> grandChild1Idx =
            Arrays.stream(child1.getChildren()).map(CIPObject::getIndex).collect(Collectors.toSet());
        Set<Integer> grandChild2Idx =
            Arrays.stream(child2.getChildren()).map(CIPObject::getIndex).collect(Collectors.toSet());
        if (haveSameOffsprings(grandChild1Idx, grandChild2Idx, child1, child2)
            && (child1.getIndex() == child2.getIndex())
            && grandChild1Idx.stream()
            .allMatch(ind -> ind < constructor.getMolecule().getAtomCount()) // check if it's real atom
            && child2.getIndex() < constructor.getMolecule().getAtomCount()) {
            return false;
        }
        return true;
    }

    private boolean haveSameOffsprings(Set<Integer> grandChild1Idx, Set<Integer> grandChild2Idx, CIPObject child1,
                                       CIPObject child2) {
        return grandChild1Idx.equals(grandChild2Idx)
            && child1.getParent().getIndex() == child2.getParent().getIndex()
            && (constructor.isRotatableSingleBond(child1, child1.getParent())
               || Arrays.equals(constructor.routes.get(child1), constructor.routes.get(child2)));
    }

    /**
     * Sort the given children according to the given comparator.
     * The sort result is stored to reduce comparator calls.
     * @param child1 the children the sort
     * @param cmp the comparator
     * @return true if the children are sorted
     */
    boolean sortChildren(CIPObject child1, Comparator<CIPObject> cmp) {
        if(LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(String.format("sortChildren: %d, %s, \t\t\t%s", child1.getIndex(),
                Arrays.stream(child1.getChildren()).map(CIPObject::getIndex).toList(), cmp));
        }
        // The key uses the comparator's class, so all instances of one comparator class share
        // cache entries.
        List<Object> key = List.of(child1, cmp.getClass().toString());
        if (!sortMemory.containsKey(key)) {
            boolean sortRes = CIPSorting.sortChildren(child1, cmp);
            sortMemory.put(key, Pair.of(sortRes, child1.getChildren()));
        } else {
            // On a cache hit, the children are reordered in place to match the cached order by
            // atom index, not by identity. get() throws if a cached index is absent.
            sortChildrenAccordingToCached(child1.getChildren(), sortMemory.get(key).right());
        }
        return sortMemory.get(key).left();
    }

    private void sortChildrenAccordingToCached(CIPObject[] children, CIPObject[] templateCachedChildren) {
        List<CIPObject> childrenList = Arrays.stream(children).toList();
        for(int i = 0; i < children.length; i++) {
            int ind = i;
            children[i] = childrenList.stream()
                .filter(c -> c.getIndex() == templateCachedChildren[ind].getIndex())
                .findAny().get();
        }
    }

    public CIPRules.Rule getRule() {
        return rule;
    }
}
