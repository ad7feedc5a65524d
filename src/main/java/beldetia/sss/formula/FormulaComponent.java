/*
 * Holds one formula component as an optional ratio interval, min/max count limits per atom key and
 * per atom group, and nested polymer descriptors, and tests it against a target component in
 * exact, exact subformula and subformula modes. Each mode checks ratio, atoms, groups, then
 * polymers, stopping at the first failure. Polymer lists are paired through the inherited
 * bipartite search, with calculateMatch recursing into FormulaDescriptor.isMatching; queryCount
 * and targetCount must be set before isPolymerMatching runs, which the three polymer checks do.
 */
package beldetia.sss.formula;

import java.util.ArrayList;
import java.util.HashMap;

class FormulaComponent extends FormulaMatchable {
    /**
     * Lower and upper ratio bound; both NaN means no ratio. The constructor leaves {0, 0}, not
     * NaN, so a component without a ratio needs both set to NaN, as the polymer fallback does.
     */
    public float[]                            ratio;
    /**
     * Atom key to {min, max} count; isSubFormulaMatchAtoms treats keys that are multiples of 1000
     * as covering every key in the same block of 1000.
     */
    public HashMap<Integer, int[]>            atoms;
    /**
     * Atom-key set to {min, max} limits on the summed count of those atoms in the target.
     */
    public HashMap<int[], int[]>              groups;
    public ArrayList<FormulaDescriptor>       polymers;

    public FormulaComponent() {
        ratio = new float[2];
        atoms = new HashMap<>();
        groups = new HashMap<>();
        polymers = new ArrayList<>();
    }

    /**
     * Stores the caller's limits array on first use, so later additions for the same key change
     * that array in place. Mins add up; maxes add up capped at Integer.MAX_VALUE, e.g. {1, 2} then
     * {3, Integer.MAX_VALUE} gives {4, Integer.MAX_VALUE}.
     */
    public void addAtom(int atNo, int[] limits) {
        if (!atoms.containsKey(atNo)) {
            atoms.put(atNo, limits);
        }
        else {
            int[] oldLimits = atoms.get(atNo);
            oldLimits[0] += limits[0];
            oldLimits[1] = (int) Math.min((long) oldLimits[1] + limits[1], Integer.MAX_VALUE);
        }
    }

    public boolean isAtoms() {
        return Float.isNaN(ratio[0]) && Float.isNaN(ratio[1])
                && groups.isEmpty() && polymers.isEmpty();
    }

    public boolean isGroup() {
        return Float.isNaN(ratio[0]) && Float.isNaN(ratio[1])
                && atoms.isEmpty() && polymers.isEmpty()
                && groups.size() == 1;
    }

    /**
     * The ratio is not considered; a component needs at least one atom, group or polymer entry.
     */
    public boolean isValid() {
        return atoms.size() != 0 || groups.size() != 0 || polymers.size() != 0;
    }

    public boolean isExactMatch(FormulaComponent target) {
        if (!isRatioMatch(target)) {
            return false;
        }
        if (!isExactMatchAtoms(target)) {
            return false;
        }
        if (!isExactMatchGroups(target)) {
            return false;
        }
        return isExactMatchPolymers(target);
    }

    /**
     * A query without a ratio accepts any target; otherwise the two intervals must overlap, e.g.
     * query [1, 2] and target [2, 3] match since max(1, 2) <= min(2, 3). A single NaN bound on
     * either side makes the comparison false.
     */
    private boolean isRatioMatch(FormulaComponent target) {
        if (Float.isNaN(ratio[0]) && Float.isNaN(ratio[1])) {
            return true;
        }
        if (Float.isNaN(target.ratio[0]) && Float.isNaN(target.ratio[1])) {
            return false;
        }

        return Math.max(ratio[0], target.ratio[0])
                <= Math.min(ratio[1], target.ratio[1]);
    }

    private boolean isExactMatchPolymers(FormulaComponent target) {
        // These counts are read by isPolymerMatching, so they must be set before calling it.
        queryCount = polymers.size();
        targetCount = target.polymers.size();
        if (queryCount != targetCount) {
            return false;
        }

        // exact match
        return isPolymerMatching(target.polymers, 1);
    }

    private boolean isExactMatchGroups(FormulaComponent target) {
        for (int[] group : groups.keySet()) {
            int[] qLimits = groups.get(group);
            // Sums the target's atom limits over the group's keys; target groups themselves are
            // not consulted. For group keys {7, 8} with query {1, 3}, target {0, 1} and {2, 2}
            // give {2, 3}, which overlaps.
            int[] limits = new int[]{0, 0};
            for (int atNo : group) {
                int[] tLimits = target.atoms.get(atNo);
                if (tLimits != null) {
                    limits[0] += tLimits[0];
                    limits[1] += tLimits[1];
                }
            }

            if (Math.max(qLimits[0], limits[0]) > Math.min(qLimits[1],
                    limits[1])) {
                return false;
            }
        }
        return true;
    }

    private boolean isExactMatchAtoms(FormulaComponent target) {
        for (Integer atNo : atoms.keySet()) {
            int[] qLimits = atoms.get(atNo);
            int[] tLimits = target.atoms.get(atNo);

            // A query max of 0 forbids the atom, so a target that requires at least one fails.
            if ((qLimits[1] == 0) && (tLimits != null)) {
                if (tLimits[0] > 0) {
                    return false;
                }
            }
            else {
                if (tLimits != null) {
                    if (Math.max(qLimits[0], tLimits[0])
                            > Math.min(qLimits[1], tLimits[1])) {
                        return false;
                    }
                }
                else {
                    // An atom absent from the target counts as zero, so only a query that requires
                    // it fails.
                    if (qLimits[0] > 0) {
                        return false;
                    }
                }
            }
        }

        // check the unconsumed atom symbols in the target
        for (Integer atNo : target.atoms.keySet()) {
            int[] tLimits = target.atoms.get(atNo);
            // Rejects any atom the target requires that the query does not mention, which the
            // subformula variants allow.
            if (tLimits[0] > 0) {
                if (!atoms.containsKey(atNo)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Like isExactMatch, but the target may carry atoms the query does not name and more polymers
     * than the query.
     */
    public boolean isExactSubformulaMatch(FormulaComponent target) {
        if (!isRatioMatch(target)) {
            return false;
        }
        if (!isExactSubFormulaMatchAtoms(target)) {
            return false;
        }
        if (!isExactMatchGroups(target)) {
            return false;
        }
        return isExactSubFormulaMatchPolymers(target);
    }

    private boolean isExactSubFormulaMatchPolymers(FormulaComponent target) {
        queryCount = polymers.size();
        targetCount = target.polymers.size();
        if (queryCount > targetCount) {
            return false;
        }

        // exact subformula match
        return isPolymerMatching(target.polymers, 2);
    }

    /**
     * Same per-atom tests as isExactMatchAtoms without the pass over leftover target atoms.
     */
    private boolean isExactSubFormulaMatchAtoms(FormulaComponent target) {
        for (Integer atNo : atoms.keySet()) {
            int[] qLimits = atoms.get(atNo);
            int[] tLimits = target.atoms.get(atNo);

            if ((qLimits[1] == 0) && (tLimits != null)) {
                if (tLimits[0] > 0) {
                    return false;
                }
            }
            else {
                if (tLimits != null) {
                    if (Math.max(qLimits[0], tLimits[0])
                            > Math.min(qLimits[1], tLimits[1])) {
                        return false;
                    }
                }
                else {
                    if (qLimits[0] > 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public boolean isSubformulaMatch(FormulaComponent target) {
        if (!isRatioMatch(target)) {
            return false;
        }
        if (!isSubFormulaMatchAtoms(target)) {
            return false;
        }
        if (!isSubFormulaMatchGroups(target)) {
            return false;
        }
        return isSubFormulaMatchPolymers(target);
    }

    private boolean isSubFormulaMatchPolymers(FormulaComponent target) {
        queryCount = polymers.size();
        targetCount = target.polymers.size();
        if (queryCount > targetCount) {
            return false;
        }

        // subformula match
        return isPolymerMatching(target.polymers, 3);
    }

    private boolean isSubFormulaMatchGroups(FormulaComponent target) {
        for (int[] group : groups.keySet()) {
            int[] qLimits = groups.get(group);
            int[] tLimits;

            // Upper bound of how many group atoms the target can hold, summed from target maxima
            // only.
            int limit = 0;

            for (int atNo : group) {
                tLimits = target.atoms.get(atNo);
                if (tLimits != null) {
                    limit += tLimits[1];
                }
            }

            // Fails when the query forbids the group but the target could contain it, or when the
            // query minimum exceeds that bound, e.g. a query minimum of 3 against target maxima
            // summing to 2.
            if (((qLimits[1] == 0) && (limit > 0)) || qLimits[0] > limit) {
                return false;
            }
        }
        return true;
    }

    private boolean isSubFormulaMatchAtoms(FormulaComponent target) {

        // Failures are collected in this flag rather than returned at once, so the polymer
        // fallback below can still rescue the match.
        boolean match = true;

        // coarse check
        for (Integer atNo : atoms.keySet()) {
            if (atNo % 1000 == 0) {
                continue;
            }

            int[] qLimits = atoms.get(atNo);
            int[] tLimits = target.atoms.get(atNo);

            if ((qLimits[1] == 0) && (tLimits != null)) {
                if (tLimits[0] > 0) {
                    match = false;
                }
            }
            else {
                if (tLimits != null) {
                    // Only the target maximum is compared, so a target allowing more of the atom
                    // than the query still passes.
                    if (qLimits[0] > tLimits[1]) {
                        match = false;
                    }
                }
                else {
                    if (qLimits[0] > 0) {
                        match = false;
                    }
                }
            }
        }

        // target limits summed up per multiple of 1000
        HashMap<Integer, int[]> targetSummed = new HashMap<>();
        for (Integer atNo : target.atoms.keySet()) {
            if (atNo % 1000 == 0) {
                continue;
            }

            int[] tLimit = target.atoms.get(atNo);
            // Drops the last three digits, e.g. target keys 6001 {1, 1} and 6002 {2, 3} both sum
            // into 6000 as {3, 4}.
            atNo = atNo / 1000 * 1000;

            if (!targetSummed.containsKey(atNo)) {
                targetSummed.put(atNo, new int[]{0, 0});
            }

            int[] limits = targetSummed.get(atNo);
            limits[0] += tLimit[0];
            limits[1] += tLimit[1];
        }

        for (Integer atNo : atoms.keySet()) {
            if (atNo % 1000 != 0) {
                continue;
            }

            int[] qLimit = atoms.get(atNo);
            int[] limits = new int[]{0, 0};

            // A block key's total is the target's own entry for that key plus the summed entries
            // of its block.
            if (target.atoms.containsKey(atNo)) {
                int[] tLimit = target.atoms.get(atNo);
                limits[0] += tLimit[0];
                limits[1] += tLimit[1];
            }
            if (targetSummed.containsKey(atNo)) {
                int[] tLimit = targetSummed.get(atNo);
                limits[0] += tLimit[0];
                limits[1] += tLimit[1];
            }

            if (qLimit[1] == 0 && limits[0] > 0) {
                match = false;
            }
            if (qLimit[0] > limits[1]) {
                match = false;
            }
        }

        if (!match) {
            // refined check for polymers
            FormulaDescriptor fdQuery = new FormulaDescriptor();
            FormulaComponent fcQuery = new FormulaComponent();
            fcQuery.ratio[0] = fcQuery.ratio[1] = Float.NaN;
            fcQuery.atoms = this.atoms;
            fdQuery.addComponent(fcQuery);
            for (FormulaDescriptor fdTarget : target.polymers) {
                if (fdQuery.isMatching(fdTarget, 3)) {
                    return true;
                }
            }
        }

        return match;
    }

    /**
     * Target polymer list and match type stored by isPolymerMatching for calculateMatch callbacks;
     * replaced on each call.
     */
    ArrayList<FormulaDescriptor> target;
    int                       type;

    /**
     * Pairs the polymers of this component with the given target polymers.
     * The type is 0: none, 1: exact, 2: exact subformula, 3: subformula match.
     */
    public boolean isPolymerMatching(ArrayList<FormulaDescriptor> target, int type) {
        if (type == 0) {
            return true;
        }
        assert (target != null);
        this.target = target;
        this.type = type;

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
        // Called lazily by the path search; each pair is computed once and cached. The polymer
        // descriptors are compared with the same match type, so nested polymers recurse.
        assert (!isCalculated[qIndex][tIndex]);
        isCalculated[qIndex][tIndex] = true;
        isMatching[qIndex][tIndex]
                = polymers.get(qIndex).isMatching(target.get(tIndex), type);
    }
}
