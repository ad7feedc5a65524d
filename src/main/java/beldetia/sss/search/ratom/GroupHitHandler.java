package beldetia.sss.search.ratom;

import beldetia.sss.search.LegacySearchOptionsModifier;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.ParityValue;

import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class checking various additional criteria in case of R-atom
 * -it converts the potential group hit to a ligand list
 * -it checks the equality/matching of the R-group ligands.
 */
public class GroupHitHandler {
    private static final System.Logger logger = System.getLogger(GroupHitHandler.class.getName());

    /**
     * These defaults apply until setSearchOptions copies the caller's options over them.
     */
    private final MolSearchOptions searchOptions = new MolSearchOptions(2);

    private boolean bridgingRAllowed = searchOptions.isBridgingRAllowed();
    private boolean RLigandEqualityCheck = searchOptions.getRLigandEqualityCheck();
    private boolean fullSearch = searchOptions.getSearchType() == 4;

    private SimpleSearcher fullSearcher = null;
    private SimpleSearcher ligandSearcher = null;
    /**
     * The original raw query.
     * keeping it in reference is needed because of the querySameRMap indexing.
     */
    private Molecule query = null;
    private Molecule target = null;
    private int[] excludedTargetAtoms = null;
    private int[] querySameRMap = null;
    /**
     * querySameRMap is initialized only when it's really needed.
     */
    private boolean querySameRMapInited = false;
    private boolean targetInitialized = false;

    private final LigandHandler ligandHandler = new LigandHandler();

    /**
     * Sets original non-aromatized search options.
     */
    public void setSearchOptions(SearchOptions options, boolean fullSearch) {
        options.clonecopy(searchOptions);
        // The cached flags are re-read from the copied options.
        this.bridgingRAllowed = searchOptions.isBridgingRAllowed();
        this.RLigandEqualityCheck = searchOptions.getRLigandEqualityCheck();
        this.fullSearch = fullSearch;
        // in case of original searchOptions changed(especially search-type)
        this.ligandSearcher = null;
        this.fullSearcher = null;
    }

    /**
     * @param query           in the search loop it is the original query
     * @param excludedQueryAtoms atom exclusion of aromatized query
     */
    public void setQuery(Molecule query, int[] excludedQueryAtoms) {
        this.query = query;
        // The same-R map is rebuilt lazily for the new query.
        this.querySameRMap = null;
        this.querySameRMapInited = false;
        ligandHandler.setQuery(query);
        ligandHandler.setExcludedQueryAtoms(excludedQueryAtoms);
    }

    /**
     * @param target           in the search loop it is the original target
     * @param excludedTargetAtoms atom exclusion of aromatized target
     */
    public void setTarget(Molecule target, int[] excludedTargetAtoms) {
        this.target = target;
        this.excludedTargetAtoms = excludedTargetAtoms;
        // isMatching must pass the new target to fullSearcher again.
        this.targetInitialized = false;
        ligandHandler.setTarget(target);
    }

    /**
     * Initializes querySameRMap. It is called only when it's really needed.
     */
    private void initQuerySameRMap() {
        // Atoms with atno 134 map to the first earlier atom with the same positive R-group id, or
        // to themselves. All other atoms map to -1. Example: atoms 2, 5, 7 with ids 1, 2, 1 give
        // map[2]=2, map[5]=5, map[7]=2.
        int[] map = null;
        final int count = query.getAtomCount();
        for (int i = 0; i < count; i++) {
            MolAtom atom = query.getAtom(i);
            if (atom.getAtno() != 134) {
                continue;
            }
            final int rid = atom.getRgroup();
            if (map == null) {
                map = new int[count];
                Arrays.fill(map, -1);
                map[i] = i;
            } else {
                map[i] = i;
                if (rid > 0) {
                    for (int j = 0; j < i; j++) {
                        if (map[j] == j && query.getAtom(j).getRgroup() == rid) {
                            map[i] = j;
                            // The field is set only when some id repeats. With no repeated id it
                            // stays null and the equality check is skipped.
                            this.querySameRMap = map;
                            break;
                        }
                    }
                }
            }
        }
        this.querySameRMapInited = true;
    }

    /**
     * @param groupHit           multiAtom group
     * @param checkMatching      performs matching for all groups in the hit
     * @return {@code true} iff the groupHit passes custom checks (check if it represents a valid R-group assignment).
     * @throws SearchException general exception of search procedures
     */
    public boolean isValidGroupHit(int[][] groupHit, boolean checkMatching) throws SearchException {
        // This accepts the hit without building ligands. That happens when neither matching nor
        // full search is needed and the equality check is off or already known to have no repeated
        // R-groups. Before the map is first built, the flag is false, so the hit is converted.
        if (!checkMatching && !fullSearch && (!RLigandEqualityCheck || querySameRMapInited && querySameRMap == null)) {
            return true;
        }
        if (!ligandHandler.convertToLigands(groupHit, fullSearch)) {
            logger.log(System.Logger.Level.DEBUG, "convertToLigands() failed");
            return false;
        }
        // The equality check reads the ligands built by convertToLigands, so conversion must come
        // first.
        if (RLigandEqualityCheck && !checkRLigandEquality()) {
            logger.log(System.Logger.Level.DEBUG, "checkRLigandEquality() failed");
            return false;
        }
        if (checkMatching && !isMatching(groupHit)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the consistency of the converted R-atom ligand molecules.
     *
     * @return {@code true} if there are no non-equal query ligands to be the same in target
     */
    private boolean checkRLigandEquality() throws SearchException {
        if (!querySameRMapInited) {
            initQuerySameRMap();
        }
        if (querySameRMap == null) {
            return true;
        }

        final Molecule[] queryToRLigand = ligandHandler.getQueryToRLigand();
        final boolean[] processed = new boolean[querySameRMap.length];
        // For each group representative t, the ligand of every later member j must be found as a
        // substructure of t's ligand. One miss rejects the hit. processed[t] makes the lower
        // members of the group skip it.
        for (int i = querySameRMap.length - 1; i >= 0; i--) {
            final int t = querySameRMap[i];
            if (t != -1 && t != i && !processed[t]) {
                assert t < i;
                assert querySameRMap[t] == t;
                Molecule targetLigand = queryToRLigand[t];
                for (int j = i; j > t; j--) {
                    if (querySameRMap[j] != t) {
                        continue;
                    }
                    Molecule queryLigand = queryToRLigand[j];
                    // An identical ligand object, or two empty ligands, counts as equal without a
                    // search.
                    if (queryLigand == targetLigand || queryLigand.isEmpty() && targetLigand.isEmpty()) {
                        continue;
                    }
                    // The searcher is built once and reused until setSearchOptions clears it.
                    if (ligandSearcher == null) {
                        MolSearchOptions ligandSearchOptions = new MolSearchOptions(5);
                        searchOptions.clonecopyOptions(ligandSearchOptions);
                        LegacySearchOptionsModifier.setSearchType0(ligandSearchOptions, 5);
                        ligandSearchOptions.setUndefinedRAtom(0);
                        // query and target were aromatized in setQuery/setTarget methods already
                        // Dearomatization is not satisfactory with superfast-search without the aromaticity-handler
                        ligandSearcher = SimpleSearcherFactory.createSearcherWithoutAromatization(ligandSearchOptions);
                    }
                    // The target is set only once per representative. Later members change only
                    // the query.
                    if (!processed[t]) {
                        ligandSearcher.setTarget(targetLigand);
                        processed[t] = true;
                    }
                    ligandSearcher.setQuery(queryLigand);
                    if (ligandSearcher.findNextHit() == null) {
                        return false;
                    }
                }
                processed[t] = true;
            }
        }
        return true;
    }

    /**
     * Holds the local parity to restore on a chiral core atom once the R atom is replaced. The
     * parity is flipped when the replacement reorders its ligands.
     */
    private static class LigandStereoData{
        final MolAtom baseQueryLigand;
        final ParityValue localParity;
        LigandStereoData(MolAtom baseQueryLigand, ParityValue parityValue, boolean parityChangingAfterRAtomSubstititior){
            this.baseQueryLigand = baseQueryLigand;
            this.localParity = parityChangingAfterRAtomSubstititior ? ParityValue.getOpposite(parityValue) : parityValue;
        }
    }

    /**
     * Cannot call SimpleSearcher on collapsedQuery:
     * In case of (!bridgingRAllowed) only: more subgraph-atom ligands can be merged into the same target node
     * (in case of too many atoms/bonds deviation in size, more subgraph-atom components should be used)
     */
    private boolean isMatching(int[][] groupHit) throws SearchException {
        if (fullSearcher == null) {
            MolSearchOptions fullSearchOptions = new MolSearchOptions(7);
            searchOptions.clonecopyOptions(fullSearchOptions);
            // query and target were aromatized in setQuery/setTarget methods already
            // Dearomatization is not satisfactory with superfast-search without the aromaticity-handler
            fullSearcher = SimpleSearcherFactory.createSearcherWithoutAromatization(fullSearchOptions);
        }
        if (!targetInitialized) {
            fullSearcher.setTarget(target, excludedTargetAtoms);
            targetInitialized = true;
        }

        // Builds the expanded query by replacing each assigned R atom with a copy of its ligand.
        // It then searches the full target with the non-R atoms pinned to their hit atoms.
        final Molecule fullQuery = query.clone();
        final MolAtom[] baseQueryAtoms = fullQuery.getAtomArray(); //collect ligands and expand R atoms
        final ArrayList<MolAtom> anyAtoms = new ArrayList<>();
        final Molecule[] queryToRLigand = ligandHandler.getQueryToRLigand();
        for(int i = 0; i < queryToRLigand.length; i++) {
            if (queryToRLigand[i] == null) {
                continue;
            }
            // indexOf never exceeds i, so ">= i" means i is the first slot holding this ligand.
            // With bridging R allowed, a ligand shared by several R atoms is fused only once.
            if (!bridgingRAllowed || indexOf(queryToRLigand, queryToRLigand[i]) >= i) {
                // The parity shall be collected before all ligands/components are added into the query!

                // queryBaseAtoms and queryToRLigand correspond to each other at indexing
                List<LigandStereoData> stereoDataList = new ArrayList<>();

                final MolAtom rAtom = baseQueryAtoms[i]; //example: query atom [R1]
                final Molecule fragment = queryToRLigand[i].clone(); //example: query *F
                fragment.setDim(fullQuery.getDim());
                LigandHandler.getAttachmentAtoms(anyAtoms, fragment); // example: anyAtoms will contain fragment atom * (AnyAtom with index)

                fullQuery.fuse(fragment, false);

                for (MolAtom anyAtom : anyAtoms) {
                    // before the cleanup of AttachQueryIndex
                    int queryIndex = LigandHandler.getAttachQueryIndex(anyAtom);
                    MolAtom baseQueryLigand = baseQueryAtoms[queryIndex];

                    LigandStereoData parityData = calculateParityData(fullQuery, rAtom, baseQueryLigand);
                    if (parityData != null) {
                        stereoDataList.add(parityData);
                    }

                    // The attachment atom has one bond, and its other end is the fragment atom to
                    // connect.
                    assert anyAtom.getBondCount() == 1;
                    final MolAtom attachAtom = anyAtom.getBond(0).getOtherAtom(anyAtom);
                    final MolBond attachQueryBond = rAtom.getBondTo(baseQueryLigand);

                    // no opposite substitutions here - parity is calculated beforehand
                    final MolBond attachBond = attachQueryBond.cloneBond(attachAtom, baseQueryLigand);
                    fullQuery.removeAtom(anyAtom); //example: all * removed
                    fullQuery.add(attachBond);
                }
                LigandHandler.clearAttachQueryIndexes(queryToRLigand[i]);
                fullQuery.removeAtom(rAtom); //example: [R1] core fragment is not needed more

                // Parities are written after the R atom is removed, because that removal changes
                // the chiral atoms' ligand sets.
                for (LigandStereoData stereoData: stereoDataList){
                    fullQuery.setParity(fullQuery.indexOf(stereoData.baseQueryLigand), stereoData.localParity.getInt());
                }
            }
        }

        fullSearcher.setQuery(fullQuery);
        // baseQueryAtoms index like the original query, so groupHit[i] applies. Each non-R,
        // non-excluded atom is pinned to its single target atom.
        for (int i = 0; i < baseQueryAtoms.length; i++) {
            MolAtom atom = baseQueryAtoms[i];
            if (atom.getAtno() == 134 || ligandHandler.isExcludedQueryAtomIndex(i)) {
                continue;
            }
            int index = fullQuery.indexOf(atom);
            assert index != -1;
            assert groupHit[i].length == 1;
            fullSearcher.addMatch(index, groupHit[i][0]);
        }
        // One hit is enough to accept the group hit.
        return fullSearcher.findNextHit() != null;
    }

    LigandStereoData calculateParityData(Molecule fullQuery, MolAtom rAtom, MolAtom baseQueryLigand) {
        int localParity = fullQuery.getLocalParity(fullQuery.indexOf(baseQueryLigand));
        if (localParity > 0) {
            boolean parityChangingAfterRAtomSubstitition = isParityChangingAfterRAtomSubstitition(baseQueryLigand, rAtom, fullQuery);
            return new LigandStereoData(baseQueryLigand, ParityValue.forInt(localParity), parityChangingAfterRAtomSubstitition);
        }
        return null;
    }

    private boolean isParityChangingAfterRAtomSubstitition(MolAtom chiralAtom, MolAtom rAtom, Molecule mol) {
        final int rAtomIndex = mol.indexOf(rAtom);
        int changingAtoms = 0;
        for (MolAtom ligand : chiralAtom.ligands()) {
            // Each non-H ligand indexed after the R atom is one transposition when the R atom's
            // slot is taken by the attached atom. An odd count flips the parity. Example: R at
            // index 3 and ligands at 1, 5, 7 give two swaps, so no flip.
            if (ligand != rAtom && mol.indexOf(ligand) > rAtomIndex && !QueryModifierUtil.isH(ligand)) {
                changingAtoms++;
            }
        }
        return (changingAtoms & 1) == 1;
    }

    /**
     * Reorder the same rGroup atoms and groups so they appear to be grouped consecutively and sorted in index order.
     *
     * @param groupHit           multiAtom group
     */
    public void reorderGroups(int[][] groupHit) {
        for (int[] group : groupHit) {
            // Multi-atom groups are sorted in ascending order before the ligand-level reordering.
            if (group.length > 1) {
                Arrays.sort(group);
            }
        }
        ligandHandler.reorderGroups(target, groupHit);
    }

    //We have no '==' based TreeSet in JDK
    private static int indexOf(Molecule[] mols, Molecule mol) {
        for (int i = 0; i < mols.length; i++) {
            // Identity comparison: equal but distinct ligand objects do not match.
            if (mols[i] == mol) {
                return i;
            }
        }
        return -1;
    }
}
