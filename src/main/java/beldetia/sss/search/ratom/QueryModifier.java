package beldetia.sss.search.ratom;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Prepares queries with undefined R atoms (R atoms with no R-group definition) for the core
 * search: {@link #modify(Molecule, int[])} removes the undefined R atoms, and
 * {@link #extendHitToGroups(HeavyMatchFirstSorter, SearchHit)} extends each hit of the modified
 * query back to the original query, assigning the unmatched target components to the R atoms
 * (see {@link QueryModifierHitValidator}).
 */
public class QueryModifier {

    private final GroupHitHandler groupHitHandler = new GroupHitHandler();
    private Molecule origQuery;
    private int[] queryOrigToModified = new int[0];
    private boolean hasQueryProps;
    private Molecule target;
    private int[] targetExclude = new int[0];
    private int undefinedRAtom = 2;
    private boolean bridgingRAllowed;
    private boolean keepGroupOrder;

    public void setKeepGroupOrder(boolean keepGroupOrder) {
        this.keepGroupOrder = keepGroupOrder;
    }

    /**
     * @param options    the options of the core search
     * @param fullSearch true for full search
     */
    public void setSearchOptions(MolSearchOptions options, boolean fullSearch) {
        undefinedRAtom = options.getUndefinedRAtom();
        bridgingRAllowed = options.isBridgingRAllowed();
        groupHitHandler.setSearchOptions(options, fullSearch);
    }

    /**
     * @return the query given to the last {@link #modify(Molecule, int[])}
     */
    public Molecule getOrigQuery() {
        return origQuery;
    }

    public void setTarget(Molecule target, int[] exclude) {
        this.target = target;
        this.targetExclude = exclude == null ? new int[0] : exclude;
        groupHitHandler.setTarget(target, exclude);
    }

    /**
     * Removes the undefined R atoms of a query.
     *
     * @param query   the query (not changed)
     * @param exclude indexes of query atoms left out of the search
     * @return the modified query
     * @throws beldetia.sss.search.UnsupportedQueryException for undefined R atoms the search does
     *         not handle (next to other R atoms, with only hydrogen ligands, with query
     *         properties, next to homology groups)
     */
    public Molecule modify(Molecule query, int[] exclude) {
        origQuery = query;
        int count = query.getAtomCount();
        Set<MolAtom> undefRs = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            MolAtom atom = query.getAtom(i);
            if (atom.getAtno() == 134 && !ArrayTools.contains(exclude, i) && !isDefined(query, atom)) {
                undefRs.add(atom);
            }
        }
        QueryModifierUtil.throwExceptionForUnsupportedCases(undefRs);
        hasQueryProps = QueryModifierUtil.hasStereo(undefRs, query);
        groupHitHandler.setQuery(query, exclude);

        Molecule modified = query.clone();
        MolAtom[] copies = modified.getAtomArray();
        for (int i = count - 1; i >= 0; i--) {
            if (undefRs.contains(query.getAtom(i))) {
                modified.removeAtom(copies[i]);
            }
        }
        queryOrigToModified = new int[count];
        for (int i = 0; i < count; i++) {
            queryOrigToModified[i] = undefRs.contains(query.getAtom(i)) ? -1 : modified.indexOf(copies[i]);
        }
        return modified;
    }

    private static boolean isDefined(Molecule query, MolAtom rAtom) {
        return query instanceof RgMolecule rg && rg.findRgroupIndex(rAtom.getRgroup()) >= 0;
    }

    /**
     * @param exclude indexes of atoms of the original query
     * @return the same atoms indexed in the modified query (removed atoms left out)
     */
    public int[] modify(int[] exclude) {
        IntVector result = new IntVector();
        for (int i : exclude) {
            if (i >= 0 && i < queryOrigToModified.length && queryOrigToModified[i] >= 0) {
                result.add(queryOrigToModified[i]);
            }
        }
        return result.toArray();
    }

    /**
     * Extends a hit of the modified query to group hits of the original query and stores them.
     *
     * @param result the store of the group hits
     * @param hit    a hit of the modified query
     * @return true if at least one group hit was stored
     * @throws SearchException if the ligand check fails
     */
    public boolean extendHitToGroups(HeavyMatchFirstSorter result, SearchHit hit) throws SearchException {
        QueryModifierHitValidator validator = new QueryModifierHitValidator(undefinedRAtom, queryOrigToModified,
                target, targetExclude, origQuery, bridgingRAllowed, keepGroupOrder, hasQueryProps,
                groupHitHandler, hit.getGroupHit());
        return validator.extendHitToGroups(result);
    }
}
