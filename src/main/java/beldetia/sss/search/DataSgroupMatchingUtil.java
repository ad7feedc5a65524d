package beldetia.sss.search;

import beldetia.struc.sgroup.DataSgroup;

import java.util.List;

/**
 * Matching of the Data Sgroups of a query atom and a target atom.
 */
public final class DataSgroupMatchingUtil {

    private DataSgroupMatchingUtil() {
    }

    /**
     * Each compared query Data Sgroup of the query atom must be matched by a compared target Data
     * Sgroup of the target atom with the same field name (ignoring case) and matching data, unless
     * the target has no Data Sgroup of that field name at all and the checker accepts that. A
     * symmetric checker also needs each target Data Sgroup of the target atom to be matched by
     * one of the query atom.
     *
     * @param qSgroupsOfAtom indexes (into qSgroups) of the Data Sgroups holding the query atom
     * @param tSgroupsOfAtom indexes (into tSgroups) of the Data Sgroups holding the target atom
     * @param qSgroups       the compared query Data Sgroups
     * @param tSgroups       the compared target Data Sgroups
     * @param checker        the data checker
     * @param foundQuerySgroupInTarget for each query Data Sgroup, true if the target has one with
     *                       the same field name
     * @return true if the atoms match by their Data Sgroups
     */
    public static boolean isMatching(List<Integer> qSgroupsOfAtom, List<Integer> tSgroupsOfAtom,
            List<DataSgroup> qSgroups, List<DataSgroup> tSgroups, DataSgroupMatchingChecker checker,
            boolean[] foundQuerySgroupInTarget) {
        for (int q : qSgroupsOfAtom) {
            if (!foundQuerySgroupInTarget[q] && checker.isMissingTargetFieldAccepted()) {
                continue;
            }
            if (!hasMatch(qSgroups.get(q), tSgroupsOfAtom, tSgroups, checker, true)) {
                return false;
            }
        }
        if (checker.isSymmetric()) {
            for (int t : tSgroupsOfAtom) {
                if (!hasMatch(tSgroups.get(t), qSgroupsOfAtom, qSgroups, checker, false)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean hasMatch(DataSgroup sg, List<Integer> others, List<DataSgroup> otherSgroups,
            DataSgroupMatchingChecker checker, boolean sgIsQuery) {
        for (int o : others) {
            DataSgroup other = otherSgroups.get(o);
            if (sg.getFieldName().equalsIgnoreCase(other.getFieldName())) {
                boolean matching = sgIsQuery ? checker.isMatching(sg.getData(), other.getData())
                        : checker.isMatching(other.getData(), sg.getData());
                if (matching) {
                    return true;
                }
            }
        }
        return false;
    }
}
