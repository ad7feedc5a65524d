/*
 * Decides whether one query atom's type can match one target atom's type during substructure
 * search. With exact query atom matching on, the atom numbers must agree. Lists, R-atom group
 * numbers, attachment point orders or query strings must then agree as well. Otherwise, lists,
 * not-lists, the A and Q pseudo atoms, *, R atoms and homology groups follow their own rules, with
 * search options and semantics deciding the hydrogen and exact-pseudo cases; any other number must
 * equal the target's.
 */
package beldetia.sss.search;

import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.options.semantics.SearchSemantics;
import beldetia.struc.MolAtom;

import java.util.Objects;
import java.util.Set;

/**
 * Utils for comparing query and target atom types.
 */
class AtomTypeComparator {

    private AtomTypeComparator() {}

    /**
     * Compare types of matching atoms.
     *
     * @param queryAtomIdx       index of the template atom (SMARTS pattern)
     * @param targetAtomIdx      index of the target atom (molecule)
     * @param querySearchData    query data
     * @param targetSearchData   target data
     * @param vo                 table of search options
     * @param semantics          matching semantics
     * @return true if the two atom types match
     */
    static boolean compareAtomTypes(int queryAtomIdx, int targetAtomIdx, ReadOnlySearchData querySearchData,
                                    ReadOnlySearchData targetSearchData, MolSearchOptions vo,
                                    SearchSemantics semantics) throws SearchException {
        final int queryAtno = querySearchData.getAtno(queryAtomIdx);
        final int targetAtno = targetSearchData.getAtno(targetAtomIdx);

        // In exact mode the target must carry the same special atom, not merely one it covers. A
        // query list {N,O} matches only a target list {N,O}, and the lists are compared as sets,
        // so member order is ignored.
        if (vo.isExactQueryAtomMatching()) {
            if (queryAtno != targetAtno) {
                return false;
            }
            switch (queryAtno) {
                case 128: // atom list
                case 129: // not list
                    Set<Integer> queryAtomList = querySearchData.getAtomList(queryAtomIdx);
                    Set<Integer> targetAtomList = targetSearchData.getAtomList(targetAtomIdx);
                    if (!queryAtomList.equals(targetAtomList)) {
                        return false;
                    }
                    break;
                case 134: // R atom
                    if (StructureSearchUtils.getInnerToRearrangedAtom(querySearchData, queryAtomIdx).getRgroup() !=
                            StructureSearchUtils.getInnerToRearrangedAtom(targetSearchData, targetAtomIdx).getRgroup()) {
                        return false;
                    }
                    break;
                case 138: // R-group attachment point
                    final MolAtom qAtom = querySearchData.getAtom(queryAtomIdx);
                    final MolAtom tAtom = targetSearchData.getAtom(targetAtomIdx);
                    // Attachment points are decided by order alone; their query strings are not
                    // compared.
                    return qAtom.getRgroupAttachmentPointOrder() == tAtom.getRgroupAttachmentPointOrder();
                default:
                    break;
            }
            final String qs = querySearchData.getQueryString(queryAtomIdx);
            final String ts = targetSearchData.getQueryString(targetAtomIdx);
            // Two null query strings count as equal.
            return Objects.equals(qs, ts);
        }

        switch (queryAtno) {
            case 128: // atom list
                return querySearchData.getAtomList(queryAtomIdx).contains(targetAtno);
            case 129: // not list
                if (querySearchData.getAtomList(queryAtomIdx).contains(targetAtno)) {
                    return false;
                }
                // A plain hydrogen outside the list still fails unless canMatchToH allows it for
                // this query atom and these semantics.
                if (StructureSearchUtils.isPlainH(targetSearchData, targetAtomIdx) &&
                        !StructureSearchUtils.canMatchToH(querySearchData, targetSearchData, queryAtomIdx,
                                semantics)) {
                    return false;
                }
                return true;
            case 131: // A
            case 132: { // Q
                // Q rejects carbon and hydrogen targets; A rejects neither at this point.
                if (queryAtno == 132 &&
                        (targetAtno == 6 || targetAtno == 1)) {
                    return false;
                }
                final String pseudo = (queryAtno == 132 ? "Q" : "A");
                // When exact pseudo matching is requested for this symbol, the target must be the
                // same pseudo atom.
                if (StructureSearchUtils.isExactPseudoMatchingNeeded(vo, pseudo)) {
                    return targetAtno == queryAtno;
                }
                if (targetAtno == 1) {
                    if (StructureSearchUtils.isPlainH(targetSearchData, targetAtomIdx)) {
                        return StructureSearchUtils.canMatchToH(querySearchData, targetSearchData, queryAtomIdx,
                                semantics);
                    } else if (semantics.canAnyMatchToSpecialH() &&
                            !StructureSearchUtils.hasHReferenceInSMARTS(querySearchData, queryAtomIdx,
                                    querySearchData.getSmartsAtomTrees(), StructureSearchUtils
                                            .getCombinedInitializationIndicator(querySearchData).isAllHydrogensNeeded)) {
                        // A non-plain hydrogen target is rejected when the semantics let A and Q
                        // match special hydrogens but the query's SMARTS has no hydrogen
                        // reference.
                        return false;
                    }
                }
                return true;
            }
            case 133: // *
                final String starMatch = vo.getExactSpecialAtomMatching();
                // With * named among the exact special atoms, * matches only a target *; otherwise
                // it matches any atom.
                if (starMatch != null && starMatch.contains("*")) {
                    return (targetAtno == 133);
                } else {
                    return true;
                }
            case 134: // R atom
                // Undefined-R-atom option 1 restricts R to target R atoms; other values let it
                // match any atom.
                if (vo.getUndefinedRAtom() == 1) {
                    return targetAtno == 134;
                } else {
                    return true;
                }
            case 136: // homology group
                return true;
            case 138: // R-group attachment point
                return true;
            default:
                // Plain elements must match by number, so a query carbon fails against a target
                // list atom here.
                return queryAtno == targetAtno;
        }
    }
}
