/*
 * Runs the CIP sequence rules over a digraph root in a fixed order (1a, 1b, 3, 4a, 4b, 4c, 5),
 * each traversal refining the sort of the root's children. Rule application stops early once the
 * shared calculation count exceeds its limit. The result lists the children's atom indices in
 * sorted order and whether any tie remains, read from the root's cluster. CIPRulesCollection holds
 * the rule traversals and the counter they all increment.
 */
package beldetia.calculations.cip;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

final class CIPRules {

    /**
     * Set only by calculateOrders and never cleared, so a reused instance keeps a true value.
     */
    boolean pseudoAsymmetric;

    private static final Logger LOGGER = Logger.getLogger(CIPRules.class.getName());

    /**
     * order holds child atom indices in sorted order; equality is true when at least one tie group
     * remains.
     */
    static class CIPOrderResult {
        boolean equality;
        int[] order;

        CIPOrderResult(int[] order, boolean equality) {
            this.order = order;
            this.equality = equality;
        }
    }

    CIPRules() {}

    CIPOrderResult calculateOrders(CIPObject graph, DigraphConstructor constructor) {
        // The limit is checked before each rule, and it counts as reached once the count goes
        // above it, that is at 80001.
        int calculationLimit = 80000;
        CIPRulesCollection rulesCollection = new CIPRulesCollection(constructor, calculationLimit);
        for(DigraphTraversal cmp: rulesCollection.getComparators()) {
            if (rulesCollection.isLimitReached()) {
                break;
            }
            
            // Each traversal is passed itself as comparator; a false result from the RULE5
            // traversal marks the case as pseudoasymmetric.
            if (!cmp.sortChildren(graph, cmp)) {
                if (cmp.getRule() == Rule.RULE5) {
                    pseudoAsymmetric = true;
                }
            }
        }

        LOGGER.fine(String.format("Comparison count: %d", rulesCollection.getCalculationCount()));
        // Copies the final count to the constructor so the caller can read it.
        constructor.setCalculationCount(rulesCollection.getCalculationCount());

        List<CIPObject> nodes = Arrays.asList(graph.getChildren());
        boolean equality = false;
        // Any cluster entry above 1 means a tie remains; for example [2,0,1] gives equality true.
        for(int i=0;i<graph.getCluster().length;i++) {
            if (graph.getCluster()[i] > 1) {
                equality = true;
                break;
            }
        }


        int[] orders = new int[nodes.size()];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = nodes.get(i).getIndex();
        }

        return new CIPOrderResult(orders, equality);
    }

    boolean isPseudoAsymmetric() {
        return pseudoAsymmetric;
    }

    enum Rule {
        RULE1A, RULE1B, RULE3, RULE4A, RULE4B, RULE4C, RULE5
    }

    static class CIPRulesCollection {
        private final List<DigraphTraversal> rules;
        private final int calculationLimit;
        private int calculationCount = 0;

        CIPRulesCollection(DigraphConstructor constructor, int calculationLimit) {
            // Every traversal receives this collection, so all rules share one counter and one
            // limit.
            rules = List.of(
                    new DigraphTraversal(constructor, this, Rule.RULE1A),
                    new DigraphTraversal(constructor, this, Rule.RULE1B),
                    new DigraphTraversal(constructor, this, Rule.RULE3),
                    new DigraphTraversal(constructor, this, Rule.RULE4A),
                    new DigraphTraversal(constructor, this, Rule.RULE4B),
                    new DigraphTraversal(constructor, this, Rule.RULE4C),
                    new DigraphTraversal(constructor, this, Rule.RULE5));
            this.calculationLimit = calculationLimit;
        }

        public int getCalculationCount() {
            return calculationCount;
        }

        public void setCalculationCount(int calculationCount) {
            this.calculationCount = calculationCount;
        }

        public List<DigraphTraversal> getComparators() {
            return rules;
        }

        void incrementCalculationCount() {
            calculationCount++;
        }

        boolean isLimitReached() {
            return calculationCount > calculationLimit;
        }
    }

    /**
     * RULE1A and RULE1B comparators get no shared state; the other rules receive the collection
     * and the constructor.
     */
    static Comparator<CIPObject> createRuleComparator(Rule rule, DigraphConstructor constructor, CIPRulesCollection priorityComparator) {
        switch (rule) {
            case RULE1A: return new Rule1Comparator();
            case RULE1B: return new Rule1bComparator();
            case RULE3:  return new Rule3Comparator(priorityComparator, constructor);
            case RULE4A: return new Rule4aComparator(priorityComparator, constructor);
            case RULE4B: return new Rule4bComparator(priorityComparator, constructor);
            case RULE4C: return new Rule4cComparator(priorityComparator, constructor);
            case RULE5:  return new Rule5Comparator(priorityComparator, constructor);
        }
        return null;
    }

}
