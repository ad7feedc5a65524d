/*
 * Checks, for each query–target bond pair proposed during substructure search, whether the
 * tautomer regions of the query and target can still agree. putMatch sets the bond in the target's
 * evolving generic tautomer to the query bond's type. It then moves electron-count constraints
 * between electron pools that regions share and runs the hydrogen and isotope checkers. Bond type
 * changes and region locks store undo actions in the current RegionMatchingLogger. match gives
 * each pair its own logger, so stepBack can revert every entry above a level. When the matched
 * count reaches the query's heavy-atom bond count, finalCheck may extend a query copy and replay
 * all pairs on a fresh matcher.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.matcher.BondAromaticityMarker;
import beldetia.sss.search.matcher.BondMatcher;
import beldetia.sss.search.matcher.BondPair;
import beldetia.sss.search.matcher.RegionMatchingLogger;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds mutable search state (locks, pools, matched entries), so one instance follows one
 * query–target search and relies on stepBack for backtracking.
 */
public class TautomerRegionMatcher implements BondMatcher {
    private final MoleculeTautomerRegionAdministrator queryAdministrator;
    private final MoleculeTautomerRegionAdministrator targetAdministrator;
    //the original target generic tautomer mol is used to decide if the target bond is aromatic originally
    private final EvolvingGenericTautomerHandler evolvingGenericTautomer;
    /**
     * Filled in the constructor as a hydrogen count checker followed by two isotope checkers built
     * with 2 and 3; hasFailingChecker stops at the first one that rejects.
     */
    private final List<GenericTautomerSearchChecker> checkers;
    /**
     * Regions whose electron balance has been settled; checkElectronBalanceOfRegion returns true
     * for them at once, and each lock logs an undo action that removes it again.
     */
    private final Set<GenericTautomerFragment> lockedRegions = new HashSet<>();
    /**
     * Target bonds that BondAromaticityMarker flags as aromatic, so a bond counts as aromatic in
     * putMatch even when its type is not AROMATIC.
     */
    private final Set<MolBond> markedAromaticBonds;
    /**
     * Number of query bonds with no hydrogen end; match runs finalCheck on the call where the
     * matched entry count equals this.
     */
    private final long qHeavyAtomBonds;
    /**
     * Sink for undo actions of the current putMatch; addMatch swaps it to the logger of the entry
     * being tried.
     */
    private RegionMatchingLogger regionMatchingLogger = new RegionMatchingLogger();

    public TautomerRegionMatcher(MoleculeTautomerRegionAdministrator queryAdministrator,
                                 MoleculeTautomerRegionAdministrator targetAdministrator) {
        this.queryAdministrator = queryAdministrator;
        this.targetAdministrator = targetAdministrator;
        this.markedAromaticBonds = BondAromaticityMarker.AROMATIC
                .getMarkedBonds(this.targetAdministrator.genericTautomer);

        // Each query region gets its own specific-bond and unmatched pools, plus one pool per
        // target region for bonds matched region-to-region.
        for (TautomerRegion qRegion : queryAdministrator.regions) {
            qRegion.poolForMatchedBySpecificBondsPart = new ElectronPool(qRegion, Optional.empty(), this, false);
            qRegion.poolForUnmatchedPart = new ElectronPool(qRegion, Optional.empty(), this, true);
            for (TautomerRegion tRegion : targetAdministrator.regions) {
                ElectronPool tautomerTautomerPool = new ElectronPool(qRegion, Optional.of(tRegion), this, false);
                qRegion.poolsForMatchedByTautomerRegions.put(tRegion, tautomerTautomerPool);
                // The same pool object goes into both regions' maps, so a constraint added from
                // one side is seen when either region is balanced.
                tRegion.poolsForMatchedByTautomerRegions.put(qRegion, tautomerTautomerPool);
            }
        }

        // Created before the target valence checkers and the hydrogen count checker, because both
        // receive it.
        this.evolvingGenericTautomer = new EvolvingGenericTautomerHandler(targetAdministrator.regions,
                                                                          targetAdministrator.genericTautomer);
        for (TautomerRegion tRegion : targetAdministrator.regions) {
            tRegion.poolForMatchedBySpecificBondsPart = new ElectronPool(tRegion, Optional.empty(), this, false);
            tRegion.poolForUnmatchedPart = new ElectronPool(tRegion, Optional.empty(), this, true);
            tRegion.addValenceChecker(targetAdministrator.genericTautomer, targetAdministrator.kekuleOrigMol,
                                      evolvingGenericTautomer, this);
        }

        this.checkers = new ArrayList<>();
        this.checkers.add(new HydrogenCountChecker(queryAdministrator.kekuleOrigMol, evolvingGenericTautomer,
                                                   targetAdministrator.kekuleOrigMol, targetAdministrator.genericTautomer));
        this.checkers.add(new IsotopeHCountChecker(queryAdministrator.kekuleOrigMol, targetAdministrator.regions,
                                                   targetAdministrator.kekuleOrigMol, 2, this));
        this.checkers.add(new IsotopeHCountChecker(queryAdministrator.kekuleOrigMol, targetAdministrator.regions,
                                                   targetAdministrator.kekuleOrigMol, 3, this));

        // Example: a query C–C–O with its hydrogens drawn gives 2, since every C–H bond has an end
        // with atomic number 1.
        this.qHeavyAtomBonds = queryAdministrator.kekuleOrigMol.bonds().stream().filter(TautomerRegionMatcher::isHeavyBond).count();
    }

    /**
     * True only when neither end is hydrogen (atomic number 1); C–O gives true, C–H gives false.
     */
    private static boolean isHeavyBond(MolBond b) {
        return b.getAtom1().getAtno() != 1 && b.getAtom2().getAtno() != 1;
    }

    /**
     * Picks the pool for a new matched bond: the shared pair pool if both sides are regions, the
     * query region's specific-bond pool if only the query is, the target's if only the target is,
     * and empty otherwise.
     */
    private Optional<ElectronPool> getSharedElectronPool(GenericTautomerFragment queryFragment, GenericTautomerFragment targetFragment) {
        if (queryFragment instanceof TautomerRegion rqTaut && targetFragment instanceof TautomerRegion rtTaut) {
            return Optional.of(rqTaut.poolsForMatchedByTautomerRegions.get(rtTaut));
        } else if (queryFragment instanceof TautomerRegion queryTautomerRegion) {
            return Optional.of(queryTautomerRegion.poolForMatchedBySpecificBondsPart);
        } else if (targetFragment instanceof TautomerRegion targetTautomerRegion) {
            return Optional.of(targetTautomerRegion.poolForMatchedBySpecificBondsPart);
        }
        return Optional.empty();
    }

    /**
     * Accepts or rejects one pair. The target bond type is logged and fixed first. Then it follows
     * one of two routes: specific-to-specific pairs go only to the checkers, while any other pair
     * must pass the target valence checker and the pool constraints before the checkers.
     */
    public boolean putMatch(BondPair bondPair) {
        int qBondIdx = bondPair.qBondIdx;
        int tBondIdx = bondPair.tBondIdx;

        MolBond tBond = this.targetAdministrator.genericTautomer.getBond(tBondIdx);
        // Aromaticity is read from the target generic tautomer, which fixRegionBond does not
        // change, so it reflects the state before any matching.
        boolean isOriginalTargetBondAromatic = (tBond.getBondType() == BondType.AROMATIC || markedAromaticBonds.contains(tBond));

        GenericTautomerFragment queryFragment = this.queryAdministrator.getRegionForBond(qBondIdx, isOriginalTargetBondAromatic);
        GenericTautomerFragment targetFragment = this.targetAdministrator.getRegionForBond(tBondIdx, isOriginalTargetBondAromatic);

        MolBond bond = this.evolvingGenericTautomer.getMol().getBond(tBondIdx);
        // The old type is read before fixRegionBond, so reverting the logger restores the bond to
        // its previous type.
        RegionMatchingLogger.RevertibleRegionMatchingChange bondChange = createEvolvingGenericTautomerBondChangeLog(bond, bond.getType());
        getLogOut().addChange(bondChange);
        this.evolvingGenericTautomer.fixRegionBond(tBondIdx, this.queryAdministrator.kekuleOrigMol.getBond(qBondIdx).getType());

        // If no bond on either atom of the target bond has type ANY, the pair is accepted without
        // running the checkers; otherwise the checkers decide.
        if (queryFragment.isSpecificBondRegion() && targetFragment.isSpecificBondRegion()) {
            return !hasAnyBondNeighbour(tBond) || !hasFailingChecker(bondPair);
        }

        // A target bond inside a tautomer region must be accepted by that region's valence checker
        // with the query bond's type; rejection returns before any pool is touched.
        if (!targetFragment.isSpecificBondRegion()) {
            if (!targetFragment.getValenceChecker()
                    .fixRegionBond(tBondIdx, this.queryAdministrator.kekuleOrigMol.getBond(qBondIdx).getType())) {
                return false;
            }
        }

        Optional<ElectronPool> electronPool = getSharedElectronPool(queryFragment, targetFragment);
        // Short-circuit order: the checkers run only when the pool update succeeded.
        return addNewBondToMatchedPool(electronPool, queryFragment, targetFragment) && !hasFailingChecker(bondPair);
    }

    /**
     * Moves one bond's constraint, the minimum of the two fragments' constraints, into the matched
     * pool. It subtracts that constraint from the unmatched pool of each side that is a region.
     * The query side uses flag true and the target side uses false. Only the target side then
     * triggers a balance check.
     */
    private boolean addNewBondToMatchedPool(Optional<ElectronPool> matchedPool,
                                            GenericTautomerFragment queryFragmentOfNewBond,
                                            GenericTautomerFragment targetFragmentOfTheNewBond) {
        GenericTautomerFragment queryRegion = queryFragmentOfNewBond;
        GenericTautomerFragment targetRegion = targetFragmentOfTheNewBond;
        ElectronCountConstraint constraint = ElectronCountConstraint.min(queryRegion.electronCountConstraint(),
                                                                         targetRegion.electronCountConstraint());

        // The pool is empty when neither fragment is a region; the subtractions below are still
        // skipped then, because neither side is a TautomerRegion.
        matchedPool.ifPresent(pool -> pool.add(constraint));

        if (queryRegion instanceof TautomerRegion queryRegionTaut) {
            if (!queryRegionTaut.poolForUnmatchedPart.subtract(constraint, true)) {
                return false;
            }
        }
        if (targetRegion instanceof TautomerRegion targetRegionTaut) {
            ElectronPool targetRegionUnmatchedPool = targetRegionTaut.poolForUnmatchedPart;
            if (!targetRegionUnmatchedPool.subtract(constraint, false)) {
                return false;
            }
            // Balance is checked only for the target's unmatched pool.
            return checkElectronBalance(targetRegionUnmatchedPool);
        }

        return true;
    }

    /**
     * A pool still holding bonds passes. Once its bond count drops to zero or below, its source
     * region and its destination region (if present) must balance.
     */
    boolean checkElectronBalance(ElectronPool electronPool) {
        if (electronPool.getBondCount() <= 0) {
            return checkElectronBalanceOfRegion(electronPool.sourceRegion) &&
                    electronPool.destRegion.stream().allMatch(r -> checkElectronBalanceOfRegion(r));
        }
        return true;
    }

    /**
     * The bond itself is attached to both atoms, so its own type also counts here.
     */
    private boolean hasAnyBondNeighbour(MolBond tBond) {
        return tBond.getAtom2().bonds().stream().anyMatch(b -> b.getBondType() == BondType.ANY)
                || tBond.getAtom1().bonds().stream().anyMatch(b -> b.getBondType() == BondType.ANY);
    }

    /**
     * Checkers run in list order; those before the failing one have already seen addMatch for this
     * pair.
     */
    private boolean hasFailingChecker(BondPair bondPair) {
        for (GenericTautomerSearchChecker checker : checkers) {
            if (!checker.addMatch(bondPair)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lambda captures the bond and the old type, so it can run later to restore it.
     */
    private RegionMatchingLogger.RevertibleRegionMatchingChange createEvolvingGenericTautomerBondChangeLog(MolBond bond, int type) {
        return () -> bond.setType(type);
    }

    /**
     * Sums the minimum and maximum electron counts of every pool in the region and compares them
     * with the region's electron count. Regions whose pools are all fixed, or have one flexible
     * pool, are locked once they pass; with two or more flexible pools it may raise pool minimums
     * instead.
     */
    boolean checkElectronBalanceOfRegion(TautomerRegion tautomerRegion) {
        if (this.lockedRegions.contains(tautomerRegion)) {
            return true;
        }

//      making list of electron pools of region, validation will be executed on these pools
        Collection<ElectronPool> ePools = new ArrayList<>();
        ePools.add(tautomerRegion.poolForMatchedBySpecificBondsPart);
        ePools.add(tautomerRegion.poolForUnmatchedPart);
        ePools.addAll(tautomerRegion.poolsForMatchedByTautomerRegions.values());

        // Running totals over all pools; nonEqualCnt counts flexible pools and lastNonEqual keeps
        // the last one seen.
        int eMin = 0;
        int eMax = 0;
        int nonEqualCnt = 0;
        ElectronPool lastNonEqual = null;

        /**
         * iterate over electron pools to sum their minimum and maximum constraints
         * and count the pools whose minimum and maximum differ
         */
        for (ElectronPool electronPool : ePools) {
            eMin += electronPool.getElectronMin();
            eMax += electronPool.getElectronMax();
            if (electronPool.getElectronMin() != electronPool.getElectronMax()) {
                lastNonEqual = electronPool;
                nonEqualCnt++;
            }
        }

        /**
         * first check:
         * if constraint coming from electron pools are more than region electron count
         * then the region is overspent and validation should be failed
         */
        if (eMin > tautomerRegion.getElectronCount()) {
            return false;
        }

        // The case is chosen by the number of pools whose range is still open.
        switch (nonEqualCnt) {
            case 0: {
                // Locking is logged, so reverting the entry unlocks the region.
                if (lockedRegions.add(tautomerRegion)) {
                    getLogOut().addChange(() -> lockedRegions.remove(tautomerRegion));
                }
                assert eMin == eMax;
                // Every pool is fixed, so the sum must equal the region count exactly; minimums 2,
                // 2, 0 pass for count 4, and 2, 1, 0 fail.
                if (eMin != tautomerRegion.getElectronCount()) {
                    return false;
                }
                break;
            }
            case 1: {
                if (lockedRegions.add(tautomerRegion)) {
                    getLogOut().addChange(() -> lockedRegions.remove(tautomerRegion));
                }
                assert eMin >= 0;
                // The single open pool receives the region count minus eMin, where eMin includes
                // its own minimum; for count 6 and minimums summing to 4 it receives 2.
                if (!lastNonEqual.closingElectronCount(tautomerRegion.getElectronCount() - eMin )) {
                    return false;
                }
                break;
            }
            // Two or more open pools. If the maximums exceed the count, each open pool is tested
            // for how much it must contribute.
            default:
                if (eMax > tautomerRegion.getElectronCount()) {
                    Set<ElectronPool> toValidate = new HashSet<>();
                    for(ElectronPool electronPool : ePools) {
                        if (electronPool.getElectronMin() == electronPool.getElectronMax()) {
                            continue;
                        }
                        // localMX is the largest total when this pool stays at its minimum.
                        // Example: count 6, pools [1,3] and [2,4], eMax 7: for the first pool
                        // localMX = 7−3+1 = 5, so raise = 1.
                        int localMX = eMax - electronPool.getElectronMax() + electronPool.getElectronMin();
                        if (localMX < tautomerRegion.getElectronCount()) {
                            int raise = tautomerRegion.getElectronCount() - localMX;
                            // A pool that cannot take the raise fails the whole region.
                            if (electronPool.checkMinimum(raise)) {
                                electronPool.raiseMinimum(raise);
                                toValidate.add(electronPool);
                            } else {
                                return false;
                            }
                        }
                    }
                    // Raised pools are rechecked, which may recurse into the regions they connect
                    // once their bond count is zero.
                    for (ElectronPool electronPool : toValidate) {
                        if (!checkElectronBalance(electronPool)) {
                            return false;
                        }
                    }
                }
        }

        return true;
    }

    /**
     * Checks the electron balance of every query and target region that is not locked yet.
     * @return false if molecules could not be resolved with fixed region changes
     */
    public boolean close() {
        // Query regions are checked before target regions; checks can lock regions, which are then
        // skipped, and only TautomerRegion fragments are checked.
        for (GenericTautomerFragment iRegion : queryAdministrator.regions) {
            if (!this.lockedRegions.contains(iRegion)) {
                if (iRegion instanceof TautomerRegion) {
                    if (!checkElectronBalanceOfRegion((TautomerRegion) iRegion)) {
                        return false;
                    }
                }
            }
        }

        for (GenericTautomerFragment iRegion : targetAdministrator.regions) {
            if (!this.lockedRegions.contains(iRegion)) {
                if (iRegion instanceof TautomerRegion) {
                    if (!checkElectronBalanceOfRegion((TautomerRegion) iRegion)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Later undo actions go to the given logger.
     */
    public void setLogOut(RegionMatchingLogger regionMatchingLogger) {
        this.regionMatchingLogger = regionMatchingLogger;
    }

    public RegionMatchingLogger getLogOut() {
        return this.regionMatchingLogger;
    }

    /**
     * One attempted pair with its search level and a private logger that collects all undo actions
     * made while matching it.
     */
    public static class MatchEntry {
        private final int level;
        private final BondPair bondPair;
        private final RegionMatchingLogger regionMatchingLogger = new RegionMatchingLogger();

        public MatchEntry(int level, BondPair bondPair) {
            this.level = level;
            this.bondPair = bondPair;
        }

        @Override
        public String toString() {
            // Example: level 3, query bond 5, target bond 7 prints " l:3, q:5, t:7".
            return String.format(" l:%d, q:%d, t:%d", this.level, this.bondPair.qBondIdx, this.bondPair.tBondIdx);
        }
    }

    /**
     * Accepted entries in order; cleanup walks from the end and stops at the first entry whose
     * level is not above toLevel, so entries are expected in non-decreasing level order.
     */
    private final List<MatchEntry> matchEntries = new ArrayList<>();

    /**
     * Negative indices are rejected before any state changes.
     */
    @Override
    public boolean match(BondPair bondPair, int level) {
        if (bondPair.qBondIdx < 0 || bondPair.tBondIdx < 0) {
            throw new IllegalArgumentException("bond index is negative");
        }

        MatchEntry matchEntry = new MatchEntry(level, bondPair);
        if (!this.addMatch(matchEntry)) {
            // A rejected pair is never stored; its partial changes are undone here.
            matchEntry.regionMatchingLogger.revert();
            return false;
        } else {
            matchEntries.add(matchEntry);
            // Recomputed on every accepted pair from the hydrogen checker's current maps.
            Map<MolAtom, Integer> qAtomsWithHydrogens = getAtomsWithHydrogens();
            // Example: a query with 5 heavy-atom bonds and some hydrogen-bearing atom triggers the
            // final check on the fifth accepted pair.
            if (qAtomsWithHydrogens.size() != 0 && matchEntries.size() == qHeavyAtomBonds) {
                if (!finalCheck(qAtomsWithHydrogens)) {
                    // The entry is removed before its changes are reverted, so matchEntries and
                    // the molecules stay in step.
                    matchEntries.remove(matchEntries.size() - 1);
                    matchEntry.regionMatchingLogger.revert();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Copies the first HydrogenCountChecker's per-atom H counts, so putIfAbsent does not alter the
     * checker's own map. Explicit-H counts are added only for atoms missing from it. The map is
     * empty if no such checker exists.
     */
    private Map<MolAtom, Integer> getAtomsWithHydrogens() {
        for (GenericTautomerSearchChecker checker : checkers) {
            if (checker instanceof HydrogenCountChecker) {
                HydrogenCountChecker hChecker = (HydrogenCountChecker) (checker);
                Map<MolAtom, Integer> queryAtomsWithHCount = new HashMap<>(hChecker.getQueryAtomsWithHCount());
                hChecker.getQueryAtomsWithExplicitH()
                        .forEach((keyAtom, explHCount) ->
                                queryAtomsWithHCount.putIfAbsent(keyAtom, explHCount));
                return queryAtomsWithHCount;
            }
        }
        return new HashMap<>();
    }

    private boolean addMatch(MatchEntry lm) {
        // Redirecting the logger first makes every undo action of putMatch land in this entry's
        // logger.
        setLogOut(lm.regionMatchingLogger);
        return this.putMatch(lm.bondPair);
    }

    @Override
    public void stepBack(int toLevel) {
        this.cleanup(toLevel);
    }

    private void cleanup(int toLevel) {
        // Entries are undone newest first, so each revert sees the state its own changes produced.
        for (int i = matchEntries.size() - 1; i >= 0 && matchEntries.get(i).level > toLevel; --i) {
            MatchEntry removedEntry = matchEntries.remove(i);
            removedEntry.regionMatchingLogger.revert();
        }
    }

    /**
     * Works on clones of the query molecules and a copy of the entry list, so the live query and
     * matchEntries stay unchanged. For query atoms with free valence, it may add bonds to cover
     * unmatched target neighbours, then replay all entries on a new matcher. Any rejection in the
     * replay fails the check.
     */
    private boolean finalCheck(Map<MolAtom, Integer> qAtomsWithHydrogens) {
        Molecule modifiedQKekuleMol = queryAdministrator.kekuleOrigMol.clone();
        Molecule modifiedQGenericTautomer = queryAdministrator.genericTautomer.clone();
        List<MatchEntry> modifiedMatchEntries = new ArrayList<>(this.matchEntries);

        Set<Integer> allMatchedTargetBonds = matchEntries.stream()
                .map(e -> e.bondPair.tBondIdx)
                .collect(Collectors.toSet());

        Set<Integer> allMatchedTargetAtoms = matchEntries.stream()
                .flatMap(matchEntry -> List.of(matchEntry.bondPair.tAtom1Idx, matchEntry.bondPair.tAtom2Idx).stream())
                .collect(Collectors.toSet());

        for (MolAtom qAtom : qAtomsWithHydrogens.keySet()) {
            long qHeavyBondCount = getHeavyBondCount(qAtom);
            // A query atom qualifies when its valence exceeds heavy bonds plus H count; valence 4,
            // one heavy bond and 2 H gives 4 > 3.
            if (qAtom.getValence() > qHeavyBondCount + qAtomsWithHydrogens.get(qAtom)) {

                int qIndex = queryAdministrator.kekuleOrigMol.indexOf(qAtom);
                Optional<Integer> tIndex = getTIndex(qIndex);
                if (tIndex.isPresent()) {
                    MolAtom targetKekuleAtom = targetAdministrator.kekuleOrigMol.getAtom(tIndex.get());
                    long tHeavyBoundCount = getHeavyBondCount(targetKekuleAtom);
                    if (tHeavyBoundCount > qHeavyBondCount) {
                        long targetFixedDoubleBondCount = evolvingGenericTautomer.getMol()
                                .getAtom(tIndex.get()).bonds().stream().filter(b -> b.getBondType() == BondType.DOUBLE).count();
                        // The target's extra heavy bonds must be exactly explained: e.g. target
                        // valence 4, query H count 2, no fixed double bonds gives 2, so two target
                        // heavy bonds against one query bond add one bond.
                        if (tHeavyBoundCount == targetKekuleAtom.getValence() - qAtomsWithHydrogens.get(qAtom) - targetFixedDoubleBondCount) {
                            addNewBonds(tHeavyBoundCount, qHeavyBondCount, targetKekuleAtom, allMatchedTargetBonds,
                                        allMatchedTargetAtoms, modifiedQKekuleMol,  modifiedQGenericTautomer,
                                        qIndex, tIndex, modifiedMatchEntries);
                        }
                    }
                }
            }
        }

        // Sizes differ only when addNewBonds appended entries; otherwise the match stands as is.
        if (modifiedMatchEntries.size() != matchEntries.size()) {
            // Fresh administrators are built from the modified query clones and the same target
            // molecules, so the replay starts with empty pools and no locks.
            TautomerRegionMatcher explHTautomerMatcher = new TautomerRegionMatcher(
                    new MoleculeTautomerRegionAdministrator(modifiedQGenericTautomer, modifiedQKekuleMol),
                    new MoleculeTautomerRegionAdministrator(targetAdministrator.genericTautomer, targetAdministrator.kekuleOrigMol));
            for (MatchEntry oldEntry : modifiedMatchEntries) {
                if (!explHTautomerMatcher.addMatch(oldEntry)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs once per extra target heavy bond. Each pass picks any target neighbour whose bond is
     * not yet matched and which was not used earlier in this call. An unmatched neighbour atom
     * gets a new MolAtom(131) bonded to the query atom, while a matched one gets a bond to its
     * mapped query atom.
     */
    private void addNewBonds(long tHeavyBoundCount, long qHeavyBondCount, MolAtom targetKekuleAtom,
                             Set<Integer> allMatchedTargetBonds, Set<Integer> allMatchedTargetAtoms,
                             Molecule modifiedQKekuleMol, Molecule modifiedQGenericTautomer,
                             int qIndex, Optional<Integer> tIndex, List<MatchEntry> modifiedMatchEntries) {
        HashSet<Integer> alreadyAddedNeighbour = new HashSet<>();
        for (int addedAtomInd = 0; addedAtomInd < tHeavyBoundCount -qHeavyBondCount; addedAtomInd++) {
            Optional<MolAtom> nonMatchedBondTargetNeighbour = Arrays.stream(targetKekuleAtom.getLigands())
                    .filter(tLigand -> {
                        int tLigandIdx = targetAdministrator.kekuleOrigMol.indexOf(tLigand);
                        final MolBond tLigandBond = targetKekuleAtom.getBondTo(tLigand);
                        return !allMatchedTargetBonds.contains(targetAdministrator.kekuleOrigMol.indexOf(tLigandBond))
                                && !alreadyAddedNeighbour.contains(tLigandIdx);

                    }).findAny();

            if (nonMatchedBondTargetNeighbour.isPresent()) {
                int targetNeighborIdx = targetAdministrator.kekuleOrigMol.indexOf(nonMatchedBondTargetNeighbour.get());
                boolean addNewAtom = !allMatchedTargetAtoms.contains(targetNeighborIdx);

                if (addNewAtom) {
                    // Both clones receive the same additions in the same order, which keeps their
                    // atom and bond indices parallel.
                    addNewAnyAtomWithSingleBond(modifiedQKekuleMol, qIndex);
                    addNewAnyAtomWithSingleBond(modifiedQGenericTautomer, qIndex);
                }
                // For a newly added atom getQIndex finds nothing, because the target neighbour is
                // unmatched, so the index falls back to the last atom, which is the one just
                // added.
                int queryNeighbourIdx = getQIndex(targetNeighborIdx).orElse(modifiedQGenericTautomer.getAtomCount() - 1);

                if (!addNewAtom) {
                    addNewSingleBond(modifiedQKekuleMol, qIndex, queryNeighbourIdx);
                    addNewSingleBond(modifiedQGenericTautomer, qIndex, queryNeighbourIdx);
                }
                MolBond matchingTargetBond = targetKekuleAtom.getBondTo(nonMatchedBondTargetNeighbour.get());
                // The new bond is the last one added to the clone, hence bond count minus one.
                BondPair newBondPair = new BondPair(modifiedQGenericTautomer.getBondCount() - 1,
                                                    targetAdministrator.kekuleOrigMol.indexOf(matchingTargetBond),
                                                    qIndex, tIndex.get(), queryNeighbourIdx, targetNeighborIdx);

                // The new entry reuses the last entry's level, so stepBack treats it like the pair
                // that triggered the check.
                modifiedMatchEntries.add(new MatchEntry(matchEntries.get(matchEntries.size() - 1).level, newBondPair));
                // Prevents the next pass from choosing the same neighbour again.
                alreadyAddedNeighbour.add(targetNeighborIdx);
            }
        }
    }

    private void addNewSingleBond(Molecule molecule, int qIndex, int queryNeighbourIdx) {
        molecule.add(new MolBond(molecule.getAtom(qIndex), molecule.getAtom(queryNeighbourIdx)));
    }

    private static void addNewAnyAtomWithSingleBond(Molecule mol, int qIndex) {
        MolAtom qAtom1 = mol.getAtom(qIndex);
        // New atoms are created with 131 and joined by a single MolBond.
        MolAtom qAtom2 = new MolAtom(131);
        MolBond newBond = new MolBond(qAtom1, qAtom2);
        mol.add(qAtom2);
        mol.add(newBond);
    }

    /**
     * Counts bonds whose ends are both non-hydrogen, e.g. 2 for the central carbon of C–C–O with H
     * drawn.
     */
    private static long getHeavyBondCount(MolAtom atom) {
        return atom.bonds().stream().filter(TautomerRegionMatcher::isHeavyBond).count();
    }

    /**
     * Looks up the target atom mapped to a query atom through any matched entry; -1 marks entries
     * that do not contain it and is filtered out.
     */
    private Optional<Integer> getTIndex(int qIndex) {
        return matchEntries.stream()
                .map(entry -> {
                    if (entry.bondPair.qAtom1Idx == qIndex) {
                        return entry.bondPair.tAtom1Idx;
                    } else if (entry.bondPair.qAtom2Idx == qIndex) {
                        return entry.bondPair.tAtom2Idx;
                    } else {
                        return -1;
                    }
                })
                .filter(tInd -> tInd != -1)
                .findAny();
    }

    /**
     * Reverse of getTIndex: returns the query atom mapped to a target atom, or empty when no
     * matched entry contains it.
     */
    private Optional<Integer> getQIndex(int tIndex) {
        return matchEntries.stream()
                .map(entry -> {
                    if (entry.bondPair.tAtom1Idx == tIndex) {
                        return entry.bondPair.qAtom1Idx;
                    } else if (entry.bondPair.tAtom2Idx == tIndex) {
                        return entry.bondPair.qAtom2Idx;
                    } else {
                        return -1;
                    }
                })
                .filter(qInd -> qInd != -1)
                .findAny();
    }
}
