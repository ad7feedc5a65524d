package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.datasgroup.ElectronAndDTMatchingChecker;
import beldetia.sss.search.matcher.BondPair;
import beldetia.sss.search.matcher.RegionMatchingLogger.RevertibleRegionMatchingChange;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A helper for {@link TautomerRegionMatcher}, that checks the number of
 * deuterium and tritium atoms.
 *
 * The query is checked against every region and against nodes outside of tautomer regions.
 */
public class IsotopeHCountChecker implements GenericTautomerSearchChecker {

    private final Molecule queryKekuleOrigMol;
    final private Map<Integer, Integer> queryAtomsWithIsotopeH;

    private final Molecule targetKekuleOrigMol;
    private final Map<Set<Integer>, Integer> targetIsotopeHCounts;

    private final int massNo;
    private final TautomerRegionMatcher regionMatcher;

    public IsotopeHCountChecker(Molecule
                                        queryKekuleOrigMol,
                                TautomerRegion[] regions,
                                Molecule targetKekuleOrigMol,
                                int massNo,
                                TautomerRegionMatcher regionMatcher) {
        this.queryKekuleOrigMol = queryKekuleOrigMol;
        this.targetKekuleOrigMol = targetKekuleOrigMol;
        this.massNo = massNo;
        this.regionMatcher = regionMatcher;
        // Computed before the query map, and only from the target; massNo picks deuterium (2) or
        // tritium (any other value) for every count in this object.
        this.targetIsotopeHCounts = getIsotopeHCounts(regions);
        queryAtomsWithIsotopeH = getQueryAtomsWithIsotopeH();
    }

    /**
     * Creates a map where the keys are the atom index sets of the tautomer regions having a non-zero
     * deuterium / tritium count, and single-atom sets of the target atoms outside these regions
     * that have an attached deuterium / tritium. The values are the D/T counts.
     */
    private Map<Set<Integer>, Integer> getIsotopeHCounts(TautomerRegion[] regions) {
        final Map<Set<Integer>, Integer> ret = new HashMap<>();

        for (TautomerRegion representative : regions) {
            final int dCount;
            // Any massNo other than 2 reads the tritium count from the region's data sgroup.
            if (massNo == 2) {
                dCount = ElectronAndDTMatchingChecker.getDCount(representative.getSgroup().getData());
            } else {
                dCount = ElectronAndDTMatchingChecker.getTCount(representative.getSgroup().getData());
            }
            // Regions with no D/T are left out, so a target atom in such a region is only found if
            // it carries its own D/T and gets a single-atom key below.
            if (dCount != 0) {
                HashSet<Integer> tautomerRegionAtoms = new HashSet<>();
                for (MoleculeTautomerRegionAdministrator.BondEndPoints bondEndPoints : representative.getRegionBonds()) {
                    tautomerRegionAtoms.add(bondEndPoints.larger);
                    tautomerRegionAtoms.add(bondEndPoints.smaller);
                }
                ret.put(tautomerRegionAtoms, dCount);
            }
        }

        // Union of the D/T-bearing regions, so an atom already counted through its region does not
        // get a second single-atom key.
        final Set<Integer> allTautomerAtoms = new HashSet<>();
        for (Set<Integer> tautomerInds : ret.keySet()) {
            allTautomerAtoms.addAll(tautomerInds);
        }

        for (MolAtom atom : targetKekuleOrigMol.getAtomArray()) {
            final int dCount = getDCount(atom);
            // Only explicit isotope hydrogen neighbours are counted; atoms with zero get no key.
            if (dCount > 0) {
                final int atomInd = targetKekuleOrigMol.indexOf(atom);
                if (!allTautomerAtoms.contains(atomInd)) {
                    ret.put(Set.of(atomInd), dCount);
                }
            }
        }
        return ret;
    }

    /**
     * Creates a map of atom idxs with the corresponding D/T counts for every query atom
     * that has an attached D or T.
     */
    private Map<Integer, Integer> getQueryAtomsWithIsotopeH() {
        final Map<Integer, Integer> queryAtomsToCheck = new HashMap<>();
        for (MolAtom atom : queryKekuleOrigMol.getAtomArray()) {
            final int dCount = getDCount(atom);
            if (dCount > 0) {
                queryAtomsToCheck.put(queryKekuleOrigMol.indexOf(atom), dCount);
            }
        }
        return queryAtomsToCheck;
    }

    /**
     * Returns the number of deuteriums or tritiums attached to the atom
     *
     * @param atom - Input Regionalized Tautomer atom
     * @return - the number of deuteriums or tritiums attached to the atom
     */
    private int getDCount(MolAtom atom) {
        int explicitDcount = 0;
        for (MolBond bond : atom.bonds()) {
            // Only explicitly drawn hydrogen neighbours with the matching mass number count, e.g.
            // an atom bonded to two D atoms gives 2 when massNo is 2.
            MolAtom otherAtom = bond.getOtherAtom(atom);
            if (otherAtom.getAtno() == 1 && otherAtom.getMassno() == massNo) {
                explicitDcount++;
            }
        }
        return explicitDcount;
    }

    @Override
    public boolean addMatch(BondPair bondPair) {
        // Once every query D/T atom has been consumed, no further bond can fail this check.
        if (queryAtomsWithIsotopeH.isEmpty()) {
            return true;
        }
        final int qAtom1Idx = bondPair.qAtom1Idx;
        final int qAtom2Idx = bondPair.qAtom2Idx;
        final int tAtom1Idx = bondPair.tAtom1Idx;
        final int tAtom2Idx = bondPair.tAtom2Idx;

        int[][] matchingAtomPairs = new int[][]{{qAtom1Idx, tAtom1Idx}, {qAtom2Idx, tAtom2Idx}};

        for (int[] pair : matchingAtomPairs) {
            final int qAtom = pair[0];
            final int tAtom = pair[1];

            // A query atom is checked only the first time it appears in a matched bond; after that
            // it is removed from the map.
            final Integer qDCount = queryAtomsWithIsotopeH.get(qAtom);
            if (qDCount != null) {
                final int tDCount;
                final Set<Integer> targetRegion = getTargetRegionOfAtom(tAtom);
                // The query atom needs D/T but the target atom is in no region with any D/T left,
                // so the match fails.
                if (targetRegion == null) {
                    return false;
                } else {
                    tDCount = targetIsotopeHCounts.get(targetRegion);
                }
                // The region's D/T is a shared budget: e.g. a region with 3 D can serve query
                // atoms needing 2 and 1, but not a third one.
                if (qDCount > tDCount) {
                    return false;
                }

                // Each removal is logged with a revert action, so backtracking restores the query
                // atom with its original count.
                queryAtomsWithIsotopeH.remove(qAtom);
                RevertibleRegionMatchingChange qIsotopeCountChange = getQueryIsotopeCountChange(qAtom, qDCount);
                regionMatcher.getLogOut().addChange(qIsotopeCountChange);

                if (qDCount == tDCount) {
                    // An exhausted region is dropped, so later query atoms mapped into it fail in
                    // getTargetRegionOfAtom.
                    targetIsotopeHCounts.remove(targetRegion);
                } else {
                    targetIsotopeHCounts.put(targetRegion, tDCount - qDCount);
                }
                // The revert action stores the original count back under the region's atom set.
                RevertibleRegionMatchingChange tIsotopeCountChange = getTargetIsotopeCountChange(targetRegion, tDCount);
                regionMatcher.getLogOut().addChange(tIsotopeCountChange);
            }
        }
        return true;
    }

    /**
     * @param targetRegion - The target region of the atom that is matched to the query atom
     * @param tDCount - The number of hydrogen isotopes of the target region
     * @return target isotope count change (restoring the region's count)
     */
    private RevertibleRegionMatchingChange getTargetIsotopeCountChange(Set<Integer> targetRegion, int tDCount) {
        return () -> targetIsotopeHCounts.put(targetRegion, tDCount);
    }

    /**
     * @param atom   - The query atom that is matched to the target atom
     * @param dCount - The number of hydrogen isotopes on the query atom
     * @return query isotope count change (adding the query atom back)
     */
    private RevertibleRegionMatchingChange getQueryIsotopeCountChange(int atom, Integer dCount) {
        return () -> queryAtomsWithIsotopeH.put(atom, dCount);
    }

    private String getErrorString() {
        return massNo == 2 ? "too few target deuteriums." : "too few target tritiums.";
    }

    /**
     * Returns with the key of the {@link #targetIsotopeHCounts} map that equals the region of the specified target atom.
     *
     * @param tAtom - the target atom
     * @return the key of the {@link #targetIsotopeHCounts} map that equals the region of the specified target atom
     */
    private Set<Integer> getTargetRegionOfAtom(int tAtom) {
        Set<Integer> region = null;
        for (Set<Integer> targetRegion : targetIsotopeHCounts.keySet()) {
            if (targetRegion.contains(tAtom)) {
                region = targetRegion;
            }
        }

        return region;
    }
}
