package beldetia.sss.search.rg;

import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.SearchTimeoutException;
import beldetia.sss.search.timeout.TimeLimit;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches an R-group query with bonding R-groups. Each choice of members for the R atoms that
 * the R-group logic allows (a member for each R atom, or none if the R-group's rest is hydrogen,
 * within the occurrence range) gives a plain query: the root with every R atom replaced by its
 * member, bound through the member's attachment points to the root atoms the R atom was bound to.
 * These queries are searched in turn by {@link BaseMolSearch}; their hits are given as group hits
 * over the root atoms, an R atom standing for the target atoms of its member.
 */
public class RgSearchComplex implements RgSearcher {

    private final MolSearchOptions searchOptions;
    private final String licenseEnvironment;
    private final RgSearchQuery query;
    private final TimeLimit timeLimit;
    private Molecule target;
    private int[] excludedTargetAtoms;

    private final int[] rAtoms;
    /** per R atom: the member index chosen, -1 for none */
    private int[] choice;
    private boolean exhausted;
    private BaseMolSearch searcher;
    /** per query atom of the current plain query: the root atom it stands for */
    private int[] queryToRoot;

    public RgSearchComplex(MolSearchOptions searchOptions, String licenseEnvironment, RgSearchQuery query,
            Molecule target, int[] excludedTargetAtoms, TimeLimit timeLimit) {
        this.searchOptions = searchOptions;
        this.licenseEnvironment = licenseEnvironment;
        this.query = query;
        this.timeLimit = timeLimit;
        this.rAtoms = query.getRAtomIndexes();
        setTarget(target, excludedTargetAtoms);
    }

    @Override
    public void setTarget(Molecule target, int[] excludedTargetAtoms) {
        this.target = target;
        this.excludedTargetAtoms = excludedTargetAtoms;
        choice = null;
        exhausted = false;
        searcher = null;
    }

    @Override
    public SearchHit findNext() throws SearchException {
        while (!exhausted) {
            if (timeLimit != null && timeLimit.isExpired()) {
                throw new SearchTimeoutException();
            }
            if (searcher != null) {
                SearchHit hit = searcher.findNextHit();
                if (hit != null) {
                    return toRootHit(hit);
                }
                searcher = null;
            }
            if (!nextChoice()) {
                exhausted = true;
                return null;
            }
            if (isChoiceAllowed()) {
                startSearch();
            }
        }
        return null;
    }

    private int memberCount(int r) {
        return query.getGroup(query.getRoot().getAtom(rAtoms[r]).getRgroup()).getMemberCount();
    }

    private int firstChoice(int r) {
        RgGroup group = query.getGroup(query.getRoot().getAtom(rAtoms[r]).getRgroup());
        return group.isRestH() ? -1 : 0;
    }

    /**
     * Steps the member choices like an odometer; the first call sets the first choice.
     */
    private boolean nextChoice() {
        if (choice == null) {
            choice = new int[rAtoms.length];
            for (int r = 0; r < rAtoms.length; r++) {
                choice[r] = firstChoice(r);
                if (choice[r] >= memberCount(r)) {
                    return false;
                }
            }
            return true;
        }
        for (int r = rAtoms.length - 1; r >= 0; r--) {
            if (choice[r] + 1 < memberCount(r)) {
                choice[r]++;
                return true;
            }
            choice[r] = firstChoice(r);
        }
        return false;
    }

    private boolean isChoiceAllowed() {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int r = 0; r < rAtoms.length; r++) {
            int rgid = query.getRoot().getAtom(rAtoms[r]).getRgroup();
            counts.merge(rgid, choice[r] >= 0 ? 1 : 0, Integer::sum);
        }
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            if (!RgSearchUtil.isOccurrenceSatisfied(query.getGroup(e.getKey()).getOccurrence(), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    private void startSearch() throws SearchException {
        Molecule root = query.getRoot();
        Molecule full = root.clone();
        Map<MolAtom, Integer> atomToRoot = new HashMap<>();
        for (int i = 0; i < full.getAtomCount(); i++) {
            atomToRoot.put(full.getAtom(i), i);
        }
        MolAtom[] rAtomsInFull = new MolAtom[rAtoms.length];
        for (int r = 0; r < rAtoms.length; r++) {
            rAtomsInFull[r] = full.getAtom(rAtoms[r]);
        }
        for (int r = 0; r < rAtoms.length; r++) {
            MolAtom rAtom = rAtomsInFull[r];
            if (choice[r] >= 0) {
                RgMember member = query.getGroup(rAtom.getRgroup()).getMember(choice[r]);
                Molecule part = member.getSearchMolecule().clone();
                int[] inner = member.getAttachmentInnerAtomIndexes();
                int[] outer = member.getAttachmentOuterAtomIndexes();
                MolAtom[] innerAtoms = new MolAtom[inner.length];
                MolAtom[] outerAtoms = new MolAtom[outer.length];
                for (int k = 0; k < inner.length; k++) {
                    innerAtoms[k] = part.getAtom(inner[k]);
                    outerAtoms[k] = part.getAtom(outer[k]);
                }
                for (int i = 0; i < part.getAtomCount(); i++) {
                    atomToRoot.put(part.getAtom(i), rAtoms[r]);
                }
                full.fuse(part, false);
                for (int k = 0; k < innerAtoms.length && k < rAtom.getBondCount(); k++) {
                    MolBond rootBond = rAtom.getBond(k);
                    MolAtom rootLigand = rootBond.getOtherAtom(rAtom);
                    MolBond bond = new MolBond(innerAtoms[k], rootLigand);
                    bond.setType(rootBond.getType());
                    full.add(bond);
                }
                for (MolAtom o : outerAtoms) {
                    full.removeAtom(o);
                }
            }
            full.removeAtom(rAtom);
        }
        queryToRoot = new int[full.getAtomCount()];
        for (int i = 0; i < queryToRoot.length; i++) {
            Integer rootIndex = atomToRoot.get(full.getAtom(i));
            queryToRoot[i] = rootIndex == null ? -1 : rootIndex;
        }
        searcher = new BaseMolSearch(searchOptions);
        searcher.setLicenseEnvironment(licenseEnvironment);
        searcher.setQuery(full);
        searcher.setTarget(target, excludedTargetAtoms);
    }

    /**
     * Collects the target atoms of the hit per root atom.
     */
    private SearchHit toRootHit(SearchHit hit) {
        int rootCount = query.getRoot().getAtomCount();
        List<List<Integer>> groups = new ArrayList<>();
        for (int i = 0; i < rootCount; i++) {
            groups.add(new ArrayList<>());
        }
        int[][] groupHit = hit.getGroupHit();
        for (int q = 0; q < groupHit.length && q < queryToRoot.length; q++) {
            if (queryToRoot[q] < 0 || groupHit[q] == null) {
                continue;
            }
            for (int t : groupHit[q]) {
                if (t >= 0) {
                    groups.get(queryToRoot[q]).add(t);
                }
            }
        }
        int[][] result = new int[rootCount][];
        for (int i = 0; i < rootCount; i++) {
            result[i] = groups.get(i).stream().mapToInt(Integer::intValue).toArray();
            if (Arrays.binarySearch(rAtoms, i) >= 0) {
                Arrays.sort(result[i]);
            }
        }
        return new SearchHit(result);
    }
}
