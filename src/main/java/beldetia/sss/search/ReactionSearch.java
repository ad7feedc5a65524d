package beldetia.sss.search;

import beldetia.sss.search.molstack.MolStack;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search engine for reaction queries. Each side of the query (reactants, products, and agents if
 * the query has any) is searched in the same side of the target reaction by a
 * {@link StructureSearch}; a hit is a combination of side hits in which query atoms with the same
 * atom map number on different sides go to target atoms mapped together. Hits index the atoms of
 * the reactions (reactant atoms first, then product and agent atoms).
 */
public class ReactionSearch extends ExtendedSearcherBase {

    /** Marks a query atom with no target atom in a single hit. */
    private static final int NO_TARGET = -2147483643;

    private Molecule query;
    private Molecule target;
    private final List<MoleculeMatcher> matchers = new ArrayList<>();

    /** The searches of the query sides (null for a side the query does not have). */
    private StructureSearch[] searches;
    /** The reaction atom index of each atom of the query and target sides. */
    private int[][] querySideAtoms;
    private int[][] targetSideAtoms;
    /** Pairs of query atoms on different sides with the same atom map number. */
    private List<int[]> mappedPairs;
    /** The current hit of each side. */
    private SearchHit[] sideHits;
    private boolean started;
    private boolean noHit;

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        query = queryMolStack.peekMol().asMolecule();
        searches = null;
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        target = targetMolStack.peekMol().asMolecule();
        searches = null;
    }

    @Override
    public Molecule getQuery() {
        return query;
    }

    @Override
    public Molecule getTarget() {
        return target;
    }

    @Override
    public void addMatcher(MoleculeMatcher matcher) {
        matchers.add(matcher);
        searches = null;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) throws SearchException {
        super.setSearchOptions(searchOptions);
        searches = null;
    }

    @Override
    public SearchHit findFirstHit() throws SearchException {
        searches = null;
        return findNextHit();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        if (searches == null) {
            init();
        }
        while (!noHit && nextCombination()) {
            if (timeLimit.isExpired()) {
                StructureSearch.logTimeoutAndThrowException(query, target, searchOptionsAlgOnly);
            }
            int[] hit = new int[query.getAtomCount()];
            Arrays.fill(hit, NO_TARGET);
            for (int side = 0; side < 3; side++) {
                if (searches[side] != null) {
                    int[] h = sideHits[side].getSingleHit();
                    for (int i = 0; i < h.length; i++) {
                        hit[querySideAtoms[side][i]] = toReactionIndex(h[i], targetSideAtoms[side]);
                    }
                }
            }
            if (isMappingKept(hit)) {
                return new SearchHit(hit);
            }
        }
        return null;
    }

    @Override
    @Deprecated
    public void stop() {
        if (searches != null) {
            for (StructureSearch s : searches) {
                if (s != null) {
                    s.stop();
                }
            }
        }
    }

    /**
     * Builds the side searches for the current query, target and options.
     */
    private void init() throws SearchException {
        if (query == null || target == null) {
            throw new SearchException(query == null ? "Query is not set" : "Target is not set");
        }
        RxnMolecule rq = RxnMolecule.getReaction(query);
        if (rq == null) {
            throw new UnsupportedQueryException("Reaction search needs a reaction query.");
        }
        RxnMolecule rt = RxnMolecule.getReaction(target);
        searches = new StructureSearch[3];
        querySideAtoms = new int[3][];
        targetSideAtoms = new int[3][];
        sideHits = new SearchHit[3];
        started = false;
        noHit = rq.isEmpty();
        int[] sideOfAtom = new int[query.getAtomCount()];
        for (int side = 0; side < 3; side++) {
            if (rq.getComponentCount(side) == 0) {
                continue;
            }
            if (rt == null || rt.getComponentCount(side) == 0) {
                noHit = true;
                return;
            }
            querySideAtoms[side] = new int[countAtoms(rq, side)];
            targetSideAtoms[side] = new int[countAtoms(rt, side)];
            Molecule querySide = side(rq, side, querySideAtoms[side]);
            querySide.setInputFormat(query.getInputFormat());
            for (int i : querySideAtoms[side]) {
                sideOfAtom[i] = side;
            }
            StructureSearch s = new StructureSearch();
            s.setSearchOptions(searchOptionsAlgOnly);
            s.setTimeLimit(timeLimit);
            s.setSearchSemanticsFactory(getSemanticsFactory());
            for (MoleculeMatcher m : matchers) {
                s.addMatcher(m);
            }
            s.setQueryMolStack(new MolStack(querySide));
            s.setTargetMolStack(new MolStack(side(rt, side, targetSideAtoms[side])));
            searches[side] = s;
        }
        mappedPairs = new ArrayList<>();
        for (int a = 0; a < query.getAtomCount(); a++) {
            for (int b = a + 1; b < query.getAtomCount(); b++) {
                int map = query.getAtom(a).getAtomMap();
                if (map != 0 && map == query.getAtom(b).getAtomMap() && sideOfAtom[a] != sideOfAtom[b]) {
                    mappedPairs.add(new int[] {a, b});
                }
            }
        }
    }

    private static int countAtoms(RxnMolecule r, int side) {
        int n = 0;
        for (int i = 0; i < r.getComponentCount(side); i++) {
            n += r.getComponent(side, i).getAtomCount();
        }
        return n;
    }

    /**
     * Returns a copy of the components of a side as one molecule and fills the reaction atom index
     * of each of its atoms.
     */
    private static Molecule side(RxnMolecule r, int side, int[] reactionAtoms) {
        Molecule m = new Molecule();
        int n = 0;
        for (int c = 0; c < r.getComponentCount(side); c++) {
            Molecule component = r.getComponent(side, c);
            for (int i = 0; i < component.getAtomCount(); i++) {
                reactionAtoms[n++] = r.indexOf(component.getAtom(i));
            }
            m.fuse(component.clone(), false);
        }
        return m;
    }

    /**
     * Steps to the next combination of side hits: the last side first, an exhausted side starting
     * again when the one before it steps.
     *
     * @return false when there are no more combinations
     */
    private boolean nextCombination() throws SearchException {
        if (!started) {
            started = true;
            for (int side = 0; side < 3; side++) {
                if (searches[side] != null && (sideHits[side] = searches[side].findFirstHit()) == null) {
                    noHit = true;
                    return false;
                }
            }
            return true;
        }
        for (int side = 2; side >= 0; side--) {
            if (searches[side] != null && (sideHits[side] = searches[side].findNextHit()) != null) {
                for (int next = side + 1; next < 3; next++) {
                    if (searches[next] != null) {
                        sideHits[next] = searches[next].findFirstHit();
                    }
                }
                return true;
            }
        }
        noHit = true;
        return false;
    }

    /**
     * Translates a side hit value to the reaction: a target atom, or -k (k > 0) and
     * {@code Integer.MIN_VALUE} (atom 0) for an implicit hydrogen of atom k.
     */
    private static int toReactionIndex(int v, int[] reactionAtoms) {
        if (v >= 0) {
            return reactionAtoms[v];
        }
        if (v == NO_TARGET) {
            return v;
        }
        int heavy = reactionAtoms[v == Integer.MIN_VALUE ? 0 : -v];
        return heavy == 0 ? Integer.MIN_VALUE : -heavy;
    }

    /**
     * @return true if the query atoms mapped together on different sides went to target atoms
     * mapped together
     */
    private boolean isMappingKept(int[] hit) {
        RxnMolecule rt = RxnMolecule.getReaction(target);
        for (int[] pair : mappedPairs) {
            int t1 = hit[pair[0]];
            int t2 = hit[pair[1]];
            if (t1 < 0 || t2 < 0) {
                return false;
            }
            MolAtom a1 = rt.getAtom(t1);
            MolAtom a2 = rt.getAtom(t2);
            if (a1.getAtomMap() == 0 || a1.getAtomMap() != a2.getAtomMap()) {
                return false;
            }
        }
        return true;
    }
}
