package beldetia.enumeration.homology;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntRange;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks whether a structure standing at the place of a homology group has the properties the
 * group atom requires ({@link HomologyProperties}).
 */
public final class HomologyPropertyChecker {

    /**
     * Tells whether an atom count fits a required range.
     */
    public interface TextNoteChecker {
        boolean isOK(IntRange range, int count);
    }

    /**
     * The count lies within the range: for a complete structure.
     */
    public static final TextNoteChecker CONTAINS_CHECKER = (range, count) -> contains(range, count);

    /**
     * The count reaches the least value of the range: for a structure that may still shrink.
     */
    public static final TextNoteChecker MIN_OCCURRENCE_CHECKER = (range, count) -> count >= range.min();

    private HomologyPropertyChecker() {
    }

    /**
     * Tells whether the atom has properties that do not apply to its homology group: branching
     * applies to chains, saturation and ring type to ring systems (saturation also to carbon
     * chains), size to chains and ring systems, deuterium and tritium counts to all but the single
     * atom groups; atom counts apply to all groups. Every property applies to the any and unknown
     * groups.
     *
     * @param prop the properties of the atom
     * @param alias the alias string of the homology group atom
     */
    public static boolean hasNonApplicableProperties(HomologyProperties prop, String alias) {
        HomologyGroup group = HomologyGroup.get(alias);
        if (group == null || group == HomologyGroup.ANY_GROUP || group == HomologyGroup.UNKNOWN_GROUP) {
            return false;
        }
        boolean ring = group.isFullCyclic();
        boolean segment = group == HomologyGroup.RING_SEGMENT;
        boolean chain = !ring && !segment && !group.isAtomic() && group != HomologyGroup.PROTECTING;
        if (prop.getBranching() != null && !chain) {
            return true;
        }
        if (prop.getSaturation() != null && !ring && group != HomologyGroup.CARBON_TREE) {
            return true;
        }
        if (prop.getRingType() != null && !ring) {
            return true;
        }
        if (prop.getNumberOfCarbonAtoms() != null && !chain && !ring && !segment) {
            return true;
        }
        if ((prop.getNumberOfDeuteriums() != null || prop.getNumberOfTritiums() != null) && group.isAtomic()) {
            return true;
        }
        return false;
    }

    /**
     * Checks the atom counts of the structure.
     *
     * @param prop the required properties
     * @param sc the structure
     * @param strInd index of the structure
     * @param checker {@link #CONTAINS_CHECKER} or {@link #MIN_OCCURRENCE_CHECKER}
     */
    public static boolean isTextNoteOK(HomologyProperties prop, HomologyPropertyStructureClassifier sc, int strInd,
            TextNoteChecker checker) {
        Set<Integer> constrained = prop.getAtomTypesWithGenericConstraint();
        for (int atno : constrained) {
            if (!checker.isOK(prop.getAtomTypeConstraint(atno), sc.getQuantityOfAtomType(strInd, atno))) {
                return false;
            }
        }
        IntRange undefined = prop.getNumberOfUndefinedHeteroAtoms();
        IntRange all = prop.getNumberOfAllHeteroAtoms();
        if (undefined == null && all == null) {
            return true;
        }
        int allCount = 0;
        int undefinedCount = 0;
        for (int m : sc.getMatchableAtoms(strInd)) {
            int atno = sc.getAtNoOfAtom(m);
            if (isHetero(atno)) {
                allCount++;
                if (!constrained.contains(atno)) {
                    undefinedCount++;
                }
            }
        }
        if (undefined != null && !checker.isOK(undefined, undefinedCount)) {
            return false;
        }
        return all == null || checker.isOK(all, allCount);
    }

    /**
     * Checks the numbers of deuterium and tritium atoms among the atoms of the structure and the
     * hydrogen atoms bound to them.
     *
     * @param partial true if the structure may still shrink: then it needs at least the required
     * numbers, else exactly them
     */
    public static boolean isDTCountOK(HomologyProperties prop, HomologyPropertyStructureClassifier sc, int strInd,
            boolean partial) {
        Integer d = prop.getNumberOfDeuteriums();
        Integer t = prop.getNumberOfTritiums();
        if (d == null && t == null) {
            return true;
        }
        Set<Integer> atoms = new HashSet<Integer>();
        for (int m : sc.getMatchableAtoms(strInd)) {
            atoms.add(m);
            for (int n : sc.getNeighbors(m)) {
                if (sc.getAtNoOfAtom(n) == 1) {
                    atoms.add(n);
                }
            }
        }
        int dCount = 0;
        int tCount = 0;
        for (int m : atoms) {
            if (sc.getAtNoOfAtom(m) == 1) {
                int isotope = sc.getIsotopeOfAtom(m);
                if (isotope == 2) {
                    dCount++;
                } else if (isotope == 3) {
                    tCount++;
                }
            }
        }
        return isCountOK(d, dCount, partial) && isCountOK(t, tCount, partial);
    }

    private static boolean isCountOK(Integer required, int count, boolean partial) {
        return required == null || (partial ? count >= required : count == required);
    }

    /**
     * Checks the number of carbon atoms of the structure.
     */
    public static boolean isSizeOK(HomologyProperties prop, HomologyPropertyStructureClassifier sc, int strInd) {
        IntRange size = prop.getNumberOfCarbonAtoms();
        return size == null || contains(size, sc.getQuantityOfAtomType(strInd, 6));
    }

    /**
     * Checks the branching of the structure: an atom is a branch point if it has more than two
     * heavy neighbours in the structure and bonds out of it together.
     */
    public static boolean isBranchingOK(HomologyProperties prop, HomologyPropertyStructureClassifier sc, int strInd) {
        HomologyProperties.BranchingType required = prop.getBranching();
        if (required == null) {
            return true;
        }
        int[] atoms = sc.getMatchableAtoms(strInd);
        int[] attach = sc.getAttachAtoms(strInd);
        boolean branched = false;
        for (int m : atoms) {
            if (sc.getAtNoOfAtom(m) == 1) {
                continue;
            }
            int degree = 0;
            for (int n : sc.getNeighbors(m)) {
                if (sc.getAtNoOfAtom(n) != 1 && ArrayTools.contains(atoms, n)) {
                    degree++;
                }
            }
            for (int a : attach) {
                if (a == m) {
                    degree++;
                }
            }
            if (degree > 2) {
                branched = true;
                break;
            }
        }
        return branched == (required == HomologyProperties.BranchingType.BRANCHED);
    }

    /**
     * Checks the ring properties of a ring system: ring type and saturation (not for a ring
     * segment), and size as the number of ring atoms.
     *
     * @param ringSegment true if the structure is a ring segment, which has no ring type and
     * saturation of its own
     */
    public static boolean isRingPropOK(HomologyProperties prop, HomologyPropertyRingClassifier rc, int ringSystemIndex,
            boolean ringSegment) {
        if (!ringSegment) {
            HomologyProperties.RingType ringType = prop.getRingType();
            if (ringType == HomologyProperties.RingType.MONOCYCLIC && !rc.canBeMonocyclic(ringSystemIndex)) {
                return false;
            }
            if (ringType == HomologyProperties.RingType.FUSED && !rc.canBeFused(ringSystemIndex)) {
                return false;
            }
            HomologyProperties.SaturationType saturation = prop.getSaturation();
            if (saturation == HomologyProperties.SaturationType.SATURATED && !rc.canBeSaturated(ringSystemIndex)) {
                return false;
            }
            if (saturation == HomologyProperties.SaturationType.UNSATURATED && !rc.canBeUnsaturated(ringSystemIndex)) {
                return false;
            }
        }
        IntRange size = prop.getNumberOfCarbonAtoms();
        return size == null || contains(size, rc.getNumberOfRingAtoms(ringSystemIndex));
    }

    private static boolean isHetero(int atno) {
        return atno != 1 && atno != 6 && atno > 0 && atno < 119;
    }

    // the range is read on a copy, since reading moves its cursor
    private static boolean contains(IntRange range, int value) {
        IntRange r = new IntRange(range.toString());
        while (r.hasNext()) {
            int v = r.next();
            if (v >= value) {
                return v == value;
            }
        }
        return false;
    }
}
