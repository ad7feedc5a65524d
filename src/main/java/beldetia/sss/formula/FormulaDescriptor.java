/*
 * Holds the components of one formula and decides whether they can be paired one-to-one with a
 * target descriptor's components under a chosen match type, using the inherited augmenting-path
 * search. isMatching stores the type and target in fields so calculateMatch, called lazily during
 * the search, can test each component pair.
 */
package beldetia.sss.formula;

import java.util.ArrayList;

class FormulaDescriptor extends FormulaMatchable {
    private final ArrayList<FormulaComponent> components = new ArrayList<>();
    /**
     * Match type and target of the current isMatching call, read by calculateMatch.
     */
    private int                               type;
    private FormulaDescriptor         targetDescriptor;

    public int getComponentCount() {
        return components.size();
    }

    public FormulaComponent getComponent(int i) {
        return components.get(i);
    }

    public void addComponent(FormulaComponent component) {
        components.add(component);
    }

    public boolean isValid() {
        if (components.isEmpty()) {
            return false;
        }
        for (int compIndex = components.size() - 1; compIndex >= 0; compIndex--) {
            if (!components.get(compIndex).isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pairs the components of this descriptor with the target's components.
     * The type is 0: none, 1: exact, 2: exact subformula, 3: subformula match.
     */
    public boolean isMatching(FormulaDescriptor target, int type) {
        if (type == 0) {
            return true;
        }
        assert (target != null);
        this.type = type;
        targetDescriptor = target;
        queryCount = components.size();
        targetCount = target.getComponentCount();

        // Every query component needs its own target component, so more query components cannot
        // match; exact matching also forbids extra target components, e.g. 2 query components
        // against 3 target components pass types 2 and 3 but not 1.
        if (queryCount > targetCount) return false;
        if (type == 1 && queryCount != targetCount) return false;

        // Fresh pairing state per call, with every index unpaired (-1).
        queryPair = new int[queryCount];
        targetPair = new int[targetCount];
        isCalculated = new boolean[queryCount][];
        isMatching = new boolean[queryCount][];

        for (int index = 0; index < queryCount; index++) {
            queryPair[index] = -1;
            isCalculated[index] = new boolean[targetCount];
            isMatching[index] = new boolean[targetCount];
        }

        for (int index = 0; index < targetCount; index++) {
            targetPair[index] = -1;
        }

        int queryPaired = getQueriesPaired();

        return (queryPaired == queryCount);
    }

    @Override
    protected void calculateMatch(int qIndex, int tIndex) {
        assert(!isCalculated[qIndex][tIndex]);
        // Types 1 to 3 select the component test; any other value reaching here counts as
        // matching, while 0 never gets here because isMatching returns early.
        switch (type) {
            case 1:
                isCalculated[qIndex][tIndex] = true;
                isMatching[qIndex][tIndex]
                        = components.get(qIndex).isExactMatch(targetDescriptor.getComponent(tIndex));
                break;
            case 2:
                isCalculated[qIndex][tIndex] = true;
                isMatching[qIndex][tIndex]
                        = components.get(qIndex).isExactSubformulaMatch(targetDescriptor.getComponent(tIndex));
                break;
            case 3:
                isCalculated[qIndex][tIndex] = true;
                isMatching[qIndex][tIndex]
                        = components.get(qIndex).isSubformulaMatch(targetDescriptor.getComponent(tIndex));
                break;
            default:
                isCalculated[qIndex][tIndex] = true;
                isMatching[qIndex][tIndex] = true;
        }
    }
}
