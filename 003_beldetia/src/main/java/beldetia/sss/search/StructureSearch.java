package beldetia.sss.search;

import beldetia.sss.SearchConstants;
import beldetia.sss.search.matcher.BondMatcher;
import beldetia.sss.search.matcher.BondMatcherFactory;
import beldetia.sss.search.matcher.BondPair;
import beldetia.sss.search.matcher.StructureCarrier;
import beldetia.sss.search.molstack.MolStack;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.vf2.MatchingMode;
import com.beldetia.search.vf2.Vf2Search;
import com.beldetia.search.vf2.Vf2SearchOptions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * The searcher of plain (non-Markush, non-R-group) structures. The graph matching is done by
 * {@link Vf2Search} with the atom, bond, charge, isotope, radical and stereo rules of the search
 * options; the search type decides which subgraph hits count:
 * <ul>
 * <li>substructure (0, 2): every hit,
 * <li>full (4) and duplicate (5): hits covering every target atom (duplicate also needs equal
 * charges, isotopes and radicals on both sides),
 * <li>full fragment (7): hits covering whole target fragments.
 * </ul>
 * Pre-matched atom pairs fix the mapping of their query atoms; added bond matchers must accept
 * every matched bond pair. Hits index the atoms of the top layers of the query and target stacks.
 */
public class StructureSearch extends ExtendedSearcherBase {

    private static final System.Logger LOGGER = System.getLogger(StructureSearch.class.getName());

    protected MolStack queryMolStack;
    protected MolStack targetMolStack;
    protected Molecule queryMol;
    protected Molecule targetMol;

    private final List<MoleculeMatcher> matchers = new ArrayList<>();
    private final List<BondMatcherFactory> bondMatcherFactories = new ArrayList<>();
    private List<BondMatcher> bondMatchers = null;

    private Vf2Search vf2 = null;
    private volatile boolean stopped = false;

    /**
     * Registers a factory of bond matchers; each search creates its matchers from it.
     */
    public void addBondMatcherFactory(BondMatcherFactory factory) {
        bondMatcherFactories.add(factory);
        vf2 = null;
    }

    @Override
    public void addMatcher(MoleculeMatcher matcher) {
        matchers.add(matcher);
        vf2 = null;
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) throws SearchException {
        reallySetQueryMolStack(queryMolStack);
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        reallySetTargetMolStack(targetMolStack);
    }

    protected void reallySetQueryMolStack(MolStack molStack) {
        this.queryMolStack = molStack;
        this.queryMol = molStack.peekMol().asMolecule();
        vf2 = null;
    }

    protected void reallySetTargetMolStack(MolStack molStack) {
        this.targetMolStack = molStack;
        this.targetMol = molStack.peekMol().asMolecule();
        vf2 = null;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) throws SearchException {
        super.setSearchOptions(searchOptions);
        vf2 = null;
    }

    @Override
    public Molecule getQuery() {
        return queryMol;
    }

    @Override
    public Molecule getTarget() {
        return targetMol;
    }

    @Override
    public SearchHit findFirstHit() throws SearchException {
        vf2 = null;
        return findNextHit();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        if (queryMol == null || targetMol == null) {
            throw new SearchException(queryMol == null ? "Query is not set" : "Target is not set");
        }
        stopped = false;
        if (vf2 == null) {
            initSearch();
        }
        while (vf2.hasNextHit()) {
            if (stopped) {
                return null;
            }
            if (timeLimit.isExpired()) {
                logTimeoutAndThrowException(queryMol, targetMol, searchOptionsAlgOnly);
            }
            int[] hit = vf2.nextHit();
            if (isValidHit(hit)) {
                return new SearchHit(toHitEncoding(hit));
            }
        }
        return null;
    }

    @Override
    @Deprecated
    public void stop() {
        stopped = true;
    }

    /**
     * Builds the matching engine for the current query, target and options.
     */
    protected void initSearch() throws SearchException {
        MolSearchOptions o = searchOptionsAlgOnly;
        boolean duplicate = o.getSearchType() == SearchConstants.DUPLICATE;
        boolean ignoreStereo = o.getStereoSearchType() == SearchConstants.STEREO_IGNORE;
        MatchingMode stereoMode = o.getStereoSearchType() == SearchConstants.STEREO_EXACT || duplicate
                ? MatchingMode.EXACT : MatchingMode.SPECIFIC;
        int implicitH = o.getImplicitHMatching();
        Vf2SearchOptions.Builder b = new Vf2SearchOptions.Builder()
                .chargeMatching(duplicate ? MatchingMode.EXACT : toMode(o.getChargeMatching()))
                .isotopeMatching(duplicate ? MatchingMode.EXACT : toMode(o.getIsotopeMatching()))
                .radicalMatching(duplicate ? MatchingMode.EXACT : toMode(o.getRadicalMatching()))
                .tetrahedralStereoMatching(ignoreStereo || o.isIgnoreTetrahedralStereo()
                        ? MatchingMode.IGNORED : stereoMode)
                .doubleBondStereoMatching(ignoreStereo || o.isIgnoreDoubleBondStereo()
                        ? MatchingMode.IGNORED : stereoMode)
                .exactQueryAtomMatching(o.isExactQueryAtomMatching())
                .exactQueryBondMatching(o.isExactBondMatching())
                .implicitHMatchingEnabled(implicitH != SearchConstants.IMPLICIT_H_MATCHING_DISABLED
                        && implicitH != SearchConstants.IMPLICIT_H_MATCHING_IGNORE)
                .orderSensitive(o.isOrderSensitiveSearch());
        vf2 = new Vf2Search(b.build());
        vf2.setMolecules(queryMol, targetMol);
        for (MoleculeMatcher matcher : matchers) {
            if (matcher instanceof PreMatchMatcher pre && !pre.empty()) {
                int[] q = pre.getQueryAtoms();
                int[] t = pre.getTargetAtoms();
                for (int i = 0; i < pre.getMatchLength(); i++) {
                    if (q[i] < queryMol.getAtomCount() && t[i] < targetMol.getAtomCount()) {
                        vf2.addFixedMatch(q[i], t[i]);
                    }
                }
            }
        }
        bondMatchers = new ArrayList<>();
        if (!bondMatcherFactories.isEmpty()) {
            StructureCarrier qc = queryMolStack != null ? new StructureCarrier(queryMolStack) : null;
            StructureCarrier tc = targetMolStack != null ? new StructureCarrier(targetMolStack) : null;
            for (BondMatcherFactory f : bondMatcherFactories) {
                bondMatchers.add(f.create(qc, tc));
            }
        }
    }

    /**
     * The matching engine gives -2 - k for an implicit hydrogen of target atom k; hits give -k,
     * and {@code Integer.MIN_VALUE} for atom 0.
     */
    private static int[] toHitEncoding(int[] hit) {
        int[] result = hit.clone();
        for (int i = 0; i < result.length; i++) {
            if (result[i] <= -2) {
                int heavy = -2 - result[i];
                result[i] = heavy == 0 ? Integer.MIN_VALUE : -heavy;
            }
        }
        return result;
    }

    private static MatchingMode toMode(int matching) {
        switch (matching) {
            case 1:
                return MatchingMode.EXACT;
            case 2:
                return MatchingMode.IGNORED;
            default:
                return MatchingMode.SPECIFIC;
        }
    }

    /**
     * Checks the hit against the search type and the bond matchers.
     */
    protected boolean isValidHit(int[] hit) {
        int type = searchOptionsAlgOnly.getSearchType();
        BitSet covered = new BitSet();
        for (int t : hit) {
            if (t >= 0) {
                covered.set(t);
            }
        }
        if (type == SearchConstants.FULL || type == SearchConstants.DUPLICATE) {
            for (int i = 0; i < targetMol.getAtomCount(); i++) {
                if (!covered.get(i) && !isIgnorableHydrogen(targetMol.getAtom(i))) {
                    return false;
                }
            }
        } else if (type == SearchConstants.FULL_FRAGMENT) {
            for (int i = covered.nextSetBit(0); i >= 0; i = covered.nextSetBit(i + 1)) {
                MolAtom a = targetMol.getAtom(i);
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolAtom l = a.getLigand(j);
                    if (!covered.get(targetMol.indexOf(l)) && !isIgnorableHydrogen(l)) {
                        return false;
                    }
                }
            }
        }
        return matchBonds(hit);
    }

    /** A plain explicit hydrogen counts as an implicit one in full matching. */
    private static boolean isIgnorableHydrogen(MolAtom a) {
        return a.getAtno() == 1 && a.getMassno() == 0 && a.getCharge() == 0 && a.getBondCount() <= 1;
    }

    private boolean matchBonds(int[] hit) {
        if (bondMatchers.isEmpty()) {
            return true;
        }
        for (BondMatcher bm : bondMatchers) {
            bm.stepBack(0);
        }
        int level = 0;
        for (int qb = 0; qb < queryMol.getBondCount(); qb++) {
            MolBond qBond = queryMol.getBond(qb);
            int q1 = queryMol.indexOf(qBond.getAtom1());
            int q2 = queryMol.indexOf(qBond.getAtom2());
            if (q1 >= hit.length || q2 >= hit.length || hit[q1] < 0 || hit[q2] < 0) {
                continue;
            }
            MolBond tBond = targetMol.getAtom(hit[q1]).getBondTo(targetMol.getAtom(hit[q2]));
            if (tBond == null) {
                continue;
            }
            BondPair pair = new BondPair(qb, targetMol.indexOf(tBond), q1, hit[q1], q2, hit[q2]);
            level++;
            for (BondMatcher bm : bondMatchers) {
                if (!bm.match(pair, level)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Logs a search timeout and throws it.
     */
    public static void logTimeoutAndThrowException(Molecule query, Molecule target, MolSearchOptions options)
            throws SearchTimeoutException {
        String message = "Search timed out at " + options.getTimeoutLimitMilliseconds() + " milliseconds.";
        LOGGER.log(System.Logger.Level.DEBUG, message);
        throw new SearchTimeoutException(message);
    }
}
