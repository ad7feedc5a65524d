package com.beldetia.hitdisplay.alignment;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.formats.MolExporter;
import beldetia.marvin.alignment.MolAligner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.FixedMappingMcsMatcher;
import com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.FuzzyMcsMatcher;
import com.beldetia.search.mcs.MaxCommonSubstructure;
import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.McsSearchResult;
import com.beldetia.search.mcs.RingHandlingMode;
import com.beldetia.search.mcs.SearchMode;
import com.beldetia.search.util.MolBreadthFirstSearch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import static com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.calculateMinAtomDistance;
import static com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.collectRingBonds;
import static com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.getSquaredDistance;
import static com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.removeAcyclicParts;
import static com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.removeNonMatchedParts;
import static com.beldetia.hitdisplay.alignment.BondRotatingAlignerUtils.rotateAroundBond;

/**
 * Aligns a target molecule to a reference molecule in 2D.
 * <p>
 * A common scaffold is found by MCS search and aligned with {@link MolAligner},
 * then the alignment is optimized by rotating the rotatable parts of the target molecule.
 * <p>
 * Optionally the mappings can be shown by atom coloring
 * (see {@link #alignWithColoring(Molecule, Molecule)}).
 */
public final class BondRotatingAligner {

    /**
     * Standard MCS search options: at least 3 atoms, atom and bond type matching.
     */
    private static final McsSearchOptions STANDARD_MCS_OPTS = new McsSearchOptions.Builder()
            .atomTypeMatching(true)
            .bondTypeMatching(true)
            .connectedMode(false)
            .minFragmentSize(3)
            .ringHandlingMode(RingHandlingMode.KEEP_RINGS)
            .build();

    /**
     * Fuzzy MCS search options: at least 5 atoms.
     */
    private static final McsSearchOptions FUZZY_MCS_OPTS = new McsSearchOptions.Builder()
            .atomTypeMatching(false)
            .bondTypeMatching(false)
            .connectedMode(false)
            .minFragmentSize(5)
            .ringHandlingMode(RingHandlingMode.KEEP_RINGS)
            .customMatching((q, t) -> new FuzzyMcsMatcher())
            .build();

    /**
     * MCS search options for one of the mappings used for scoring.
     */
    private static final McsSearchOptions SCORING_MCS_OPTS1 = new McsSearchOptions.Builder()
            .atomTypeMatching(false)
            .bondTypeMatching(true)
            .connectedMode(true)
            .ringHandlingMode(RingHandlingMode.MATCH_RING_BONDS)
            .atomMapMatching(true)
            .customMatching((q, t) -> new FixedMappingMcsMatcher(true))
            .build();

    /**
     * MCS search options for one of the mappings used for scoring.
     */
    private static final McsSearchOptions SCORING_MCS_OPTS2 = new McsSearchOptions.Builder()
            .atomTypeMatching(false)
            .bondTypeMatching(false)
            .connectedMode(true)
            .ringHandlingMode(RingHandlingMode.MATCH_RING_BONDS)
            .atomMapMatching(true)
            .customMatching((q, t) -> new FixedMappingMcsMatcher(false))
            .build();

    /**
     * MCS search options for one of the mappings used for scoring.
     */
    private static final McsSearchOptions SCORING_MCS_OPTS3 = new McsSearchOptions.Builder()
            .atomTypeMatching(false)
            .bondTypeMatching(true)
            .connectedMode(false)
            .minFragmentSize(3)
            .ringHandlingMode(RingHandlingMode.KEEP_RINGS)
            .atomMapMatching(true)
            .customMatching((q, t) -> new FixedMappingMcsMatcher(true))
            .build();

    private static final System.Logger logger = System.getLogger(BondRotatingAligner.class.getName());

    private static final System.Logger.Level DEBUG_LOG_LEVEL = System.Logger.Level.DEBUG;

    private static final double EPSILON = 1e-2;

    /**
     * Penalty subtracted from the fuzzy scaffold's score when it is compared with the standard scaffold's score.
     */
    private static final long FUZZY_SCAFFOLD_PENALTY = 2L << 30;

    public static final double ATOM_DISTANCE_FACTOR = 0.9;

    private final Molecule reference;
    private final Molecule target;
    private final Molecule stdTarget;

    private boolean coloringEnabled = false;

    private int[] scaffoldMapping;

    private List<int[]> scoringMappings;

    public static void align(Molecule reference, Molecule target) {
        BondRotatingAligner aligner = new BondRotatingAligner(reference, target);
        aligner.align();
    }

    public static void alignWithColoring(Molecule reference, Molecule target) {
        BondRotatingAligner aligner = new BondRotatingAligner(reference, target);
        aligner.enableColoring();
        aligner.align();
    }

    private BondRotatingAligner(Molecule reference, Molecule target) {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(target);
        checkMolecule(reference);
        checkMolecule(target);
        this.reference = standardize(reference);
        this.target = target;
        this.stdTarget = standardize(target);
    }

    private void checkMolecule(Molecule mol) {
        if (mol instanceof RxnMolecule) {
            throw new IllegalArgumentException("Reactions are not supported.");
        }
        if (mol instanceof RgMolecule rgMol && rgMol.getRgroupCount() > 0) {
            throw new IllegalArgumentException("Markush structures are not supported.");
        }
    }

    private static Molecule standardize(Molecule mol) {
        Molecule clone = mol.clone();
        clone.aromatize();
        return clone;
    }

    private void enableColoring() {
        this.coloringEnabled = true;
    }

    private void align() {
        // Only a single fragment target is aligned; with more fragments the target is returned
        // unchanged.
        if (target.getFragCount(1) > 1) {
            return;
        }
        // the target has S-groups, none of them contracted
        boolean expandedSgroups = target.getSgroupCount() != 0 && !target.hasContractedSgroup();
        if (expandedSgroups) {
            // contract the S-groups during the alignment
            contractGuiContractedSgroups(target);
        }
        try {
            ensure2d();
            // The MCS search uses the aromatized copy. Its atom indices are assumed to match the
            // target atoms, because the mapping is applied to the target itself.
            scaffoldMapping = findScaffoldMapping(reference, stdTarget);
            alignScaffold();
            optimizeAlignment();
        } finally {
            if (expandedSgroups) {
                restoreGuiContractedSgroups(target);
            }
        }
    }

    private static void contractGuiContractedSgroups(Molecule mol) {
        mol.setGUIContracted(true);
    }

    private static void restoreGuiContractedSgroups(Molecule mol) {
        mol.setGUIContracted(false);
    }

    private void ensure2d() {
        if (reference.getDim() != 2) {
            throw new IllegalArgumentException("The reference molecule must be cleaned in 2D.");
        }
        // The target is always cleaned in 2D, so any earlier coordinates are replaced before the
        // scaffold alignment.
        Cleaner.clean(target, 2);
    }

    static int[] findScaffoldMapping(Molecule reference, Molecule target) {
        // first, try to find a standard-matching scaffold on rings
        Scaffold stdScaffold = findScaffold(STANDARD_MCS_OPTS, reference, target, true);
        // next, try to handle fuzzy match cases
        Scaffold fuzzyScaffold = findScaffold(FUZZY_MCS_OPTS, reference, target, true);
        // a larger fuzzy scaffold may be preferred over a smaller standard one ...
        if (fuzzyScaffold.score - FUZZY_SCAFFOLD_PENALTY > stdScaffold.score) {
            return fuzzyScaffold.mapping;
        }
        // if a standard scaffold was found, then return that
        if (stdScaffold.size > 0) {
            return stdScaffold.mapping;
        }
        // finally, fall back to standard matching again without restricting to rings.
        return findScaffold(STANDARD_MCS_OPTS, reference, target, false).mapping;
    }

    private static Scaffold findScaffold(McsSearchOptions opts, Molecule reference, Molecule target, boolean ringsOnly) {
        McsSearchResult result = findMcs(opts, reference, target);
        int[] mcsMapping = result.getAtomMapping();
        Molecule mol = target.clone();
        Map<MolAtom, IndexPair> indexMap = new HashMap<>();
        Set<MolAtom> atomsWithDifferentType = new HashSet<>();
        for (int i = 0; i < mcsMapping.length; i++) {
            int j = mcsMapping[i];
            if (j >= 0) {
                MolAtom atom = mol.getAtom(j);
                indexMap.put(atom, new IndexPair(i, j));
                if (reference.getAtom(i).getAtno() != target.getAtom(j).getAtno()) {
                    atomsWithDifferentType.add(atom);
                }
            }
        }
        removeNonMatchedParts(mol, result);

        if (logger.isLoggable(DEBUG_LOG_LEVEL)) {
            logger.log(DEBUG_LOG_LEVEL, "MCS for scaffold detection: {0}", logMol(mol));
        }

        Scaffold bestScaffold = null;
        for (Molecule fragment : mol.convertToFrags()) {
            int origFragmentBondCount = fragment.getBondCount();
            int origFragmentAtomTypeDiff = (int) fragment.atoms().stream().filter(atomsWithDifferentType::contains).count();
            if (ringsOnly) {
                // A connected fragment with fewer bonds than atoms is a tree, so it has no ring to
                // keep.
                if (fragment.getBondCount() < fragment.getAtomCount()) {
                    // there are no rings in the fragment
                    continue;
                }
                removeAcyclicParts(fragment);
            }
            // keep the best-scoring part of the fragment
            Molecule scaffoldMol = Arrays.stream(fragment.convertToFrags())
                    .max(Comparator.comparing(m -> getScaffoldScore(m, origFragmentBondCount, origFragmentAtomTypeDiff)))
                    .orElse(new Molecule());
            long score = getScaffoldScore(scaffoldMol, origFragmentBondCount, origFragmentAtomTypeDiff);
            if (bestScaffold == null || score > bestScaffold.score) {
                if (logger.isLoggable(DEBUG_LOG_LEVEL)) {
                    logger.log(DEBUG_LOG_LEVEL,
                            "Scaffold candidate - score: {0}, mol: {1}", String.valueOf(score), logMol(scaffoldMol));
                }
                // The fragment atoms come from the clone of the target, so they are looked up by
                // identity in indexMap to recover both original indices.
                int[] mapping = getScaffoldMapping(scaffoldMol, reference, indexMap);
                bestScaffold = new Scaffold(mapping, scaffoldMol.getBondCount(), score);
            }
        }
        // If no fragment survived, an all -1 mapping with size and score 0 is returned, so the
        // caller can fall back.
        if (bestScaffold == null) {
            int[] mapping = getScaffoldMapping(new Molecule(), reference, indexMap);
            bestScaffold = new Scaffold(mapping, 0, 0);
        }
        return bestScaffold;
    }

    private static String logMol(Molecule mol) {
        return MolExporter.toFormat(mol, "mrv")
                .replace("\n", "")
                .replace("\r", "");
    }

    private static long getScaffoldScore(Molecule mol, int origFragmentBondCount, int origFragmentAtomTypeDiff) {
        // Rounding half the atom count up makes scaffolds of 5 and 6 atoms rank equal on size, so
        // the context score decides between them.
        long size = (mol.getAtomCount() + 1) / 2;
        // Context rewards the bond count of the whole fragment before acyclic parts were cut, and
        // subtracts one for each atom matched to a different element. It can be negative, which
        // then lowers the size key by one step.
        long contextScore = 2L * origFragmentBondCount - origFragmentAtomTypeDiff;
        long atnoSum = mol.atoms().stream().mapToInt(MolAtom::getAtno).sum();
        // The score packs four keys into one long so larger values win in order: half the atom
        // count (rounded up) from bit 48, the context score from bit 32, the bond count from bit
        // 16, the atomic number sum in the low bits. For 7 atoms, 7 bonds, context 14 and atno sum
        // 42: (4 << 48) + (14 << 32) + (7 << 16) + 42. Each lower key must stay below its field
        // width or it carries into the key above.
        return (size << 48) +
                (contextScore << 32) +
                ((long) mol.getBondCount() << 16) +
                atnoSum;
    }

    private static int[] getScaffoldMapping(Molecule scaffoldMol, Molecule reference, Map<MolAtom, IndexPair> indexMap) {
        int[] mapping = new int[reference.getAtomCount()];
        Arrays.fill(mapping, -1);
        for (MolAtom atom : scaffoldMol.atoms()) {
            IndexPair indexPair = indexMap.get(atom);
            mapping[indexPair.reference] = indexPair.target;
        }
        return mapping;
    }

    private void alignScaffold() {
        MolAligner.align(reference, target, scaffoldMapping);
    }

    private void optimizeAlignment() {
        // Scaffold atoms are marked with atom map numbers i + 1, so the reference index must stay
        // within the map numbers the scoring searches accept; larger molecules keep only the
        // scaffold alignment.
        if (reference.getAtomCount() < 1023 && target.getAtomCount() < 1023) {
            markScaffoldMapping();
            findScoringMappings();
            List<RotatablePart> rotatableParts = findRotatableParts();
            double minAtomDistReference = calculateMinAtomDistance(reference);
            // Parts are tried in the order found by the outward walk, so parts near the scaffold
            // are decided before those further out, and each decision sees the coordinates left by
            // the earlier ones.
            for (RotatablePart part : rotatableParts) {
                double scoringDist = calculateAlignmentDistance(part.excludeFromScoring);
                double minAtomDist = calculateMinAtomDistance(target);
                double minAtomDistLocal = calculateMinAtomDistance(target, part.atoms);
                rotate(part);
                double newScoringDist = calculateAlignmentDistance(part.excludeFromScoring);
                double newMinAtomDist = calculateMinAtomDistance(target);
                double newMinAtomDistLocal = calculateMinAtomDistance(target, part.atoms);
                // A rotation is accepted if it lowers the score by more than EPSILON without local
                // overlap, or keeps the score within EPSILON while spreading the rotated atoms
                // further apart. In both cases the closest atom pair of the whole target must not
                // shrink below 0.9 times the smaller of its previous value and the reference's.
                boolean betterScoreWithoutOverlap =
                        newScoringDist < scoringDist - EPSILON && newMinAtomDistLocal > EPSILON;
                boolean similarScoreWithBetterLocalAtomDistance =
                        newScoringDist < scoringDist + EPSILON && newMinAtomDistLocal > minAtomDistLocal + EPSILON;
                boolean worseGlobalAtomDistance =
                        newMinAtomDist < ATOM_DISTANCE_FACTOR * Math.min(minAtomDist, minAtomDistReference) - EPSILON;
                boolean better = (betterScoreWithoutOverlap || similarScoreWithBetterLocalAtomDistance)
                        && !worseGlobalAtomDistance;
                if (!better) {
                    // keep the rotation only if it improved the alignment
                    revertRotation(part);
                }
            }
            double dist = calculateAlignmentDistance();
            // The score is taken before the fixer runs so the change it causes can be measured and
            // the scaffold realigned if the alignment got worse.
            Fixer2D.fixStructure(target);
            // the fixer may make the scoring mapping distance worse
            if (calculateAlignmentDistance() > dist + EPSILON) {
                // in that case realign the scaffold
                alignScaffold();
            }
            if (coloringEnabled) {
                colorMappings();
            }
        } else {
            logger.log(DEBUG_LOG_LEVEL, "Too large molecules for alignment optimization (max. atom map number is 1024).");
        }
    }

    /**
     * Resets the atom maps of the reference and the standardized target,
     * then marks the matching scaffold atoms of both with the same atom map numbers for the scoring MCS searches.
     */
    private void markScaffoldMapping() {
        // Map numbers are cleared first so leftover maps on the inputs cannot join the scoring
        // searches.
        reference.atoms().forEach(a -> a.setAtomMap(0));
        stdTarget.atoms().forEach(a -> a.setAtomMap(0));
        for (int i = 0; i < scaffoldMapping.length; i++) {
            int j = scaffoldMapping[i];
            if (j > -1) {
                reference.getAtom(i).setAtomMap(i + 1);
                stdTarget.getAtom(j).setAtomMap(i + 1);
            }
        }
        if (logger.isLoggable(DEBUG_LOG_LEVEL)) {
            Molecule debugMol = target.clone();
            debugMol.atoms().forEach(a -> a.setAtomMap(stdTarget.getAtom(debugMol.indexOf(a)).getAtomMap()));
            logger.log(DEBUG_LOG_LEVEL, "Scaffolds are aligned.\nReference: {0}\nTarget:    {1}",
                    logMol(reference), logMol(debugMol));
        }
    }

    /**
     * Finds the atom mappings used for scoring the alignment.
     */
    private void findScoringMappings() {
        scoringMappings = List.of(
                findMcs(SCORING_MCS_OPTS1, reference, stdTarget).getAtomMapping(),
                findMcs(SCORING_MCS_OPTS2, reference, stdTarget).getAtomMapping(),
                findMcs(SCORING_MCS_OPTS3, reference, stdTarget).getAtomMapping());
    }

    private List<RotatablePart> findRotatableParts() {
        // Scaffold atoms are seeded first, so the walk never enters them and no rotatable part is
        // rooted inside the scaffold.
        LinkedHashSet<MolAtom> checkedAtoms = Arrays.stream(scaffoldMapping)
                .filter(i -> i >= 0)
                .mapToObj(target::getAtom)
                .collect(Collectors.toCollection(LinkedHashSet::new));

        Set<MolBond> ringBonds = collectRingBonds(target);

        LinkedHashSet<MolBond> bondsToRotate = target.bonds().stream()
                .filter(b -> isBondToRotate(b, ringBonds))
                .collect(Collectors.toCollection(LinkedHashSet::new));

        List<RotatablePart> result = new ArrayList<>();
        Deque<MolBond> queue = new ArrayDeque<>();
        // collect all bonds from the scaffold atoms to non-scaffold neighbors
        for (MolAtom atom : checkedAtoms) {
            atom.bonds().stream()
                    .filter(b -> !checkedAtoms.contains(b.getOtherAtom(atom)))
                    .forEach(queue::addLast);
        }
        // walk the molecule outwards from the scaffold atoms
        while (!queue.isEmpty()) {
            MolBond bond = queue.removeFirst();
            // the atom of the bond that was not checked yet
            MolAtom atom = checkedAtoms.contains(bond.getAtom1()) ? bond.getAtom2() : bond.getAtom1();
            // skip atoms that have already been visited
            if (!checkedAtoms.add(atom)) {
                continue;
            }
            // add to the queue the bonds to all unchecked neighbors of the new atom
            atom.bonds().stream()
                    .filter(b -> !checkedAtoms.contains(b.getOtherAtom(atom)))
                    .forEach(queue::addLast);
            // The part is taken on the side away from the scaffold, so rotating it leaves the
            // scaffold atoms in place.
            if (bondsToRotate.contains(bond)) {
                result.add(findRotatablePart(target, bond, atom, bondsToRotate));
            }
        }
        return result;
    }

    /**
     * Given a rotatable bond, creates the part which can be rotated around the bond: the atoms reachable
     * from the given atom without crossing the bond. Atoms that lie beyond other rotatable bonds inside
     * the part are excluded from the scoring.
     */
    static RotatablePart findRotatablePart(Molecule target, MolBond bond, MolAtom atom, Collection<MolBond> bondsToRotate) {
        MolBreadthFirstSearch bfs = new MolBreadthFirstSearch(target);
        bfs.exclude(bond.getOtherAtom(atom));
        bfs.run(atom);
        Set<MolAtom> atoms = target.atoms().stream()
                .filter(bfs::isReached)
                .collect(Collectors.toSet());

        // Exclude the further ligands of each other rotatable bond in the rotatable part.
        MolBreadthFirstSearch uniqueBfs = new MolBreadthFirstSearch(target);
        uniqueBfs.exclude(bond.getOtherAtom(atom));

        bondsToRotate.forEach(otherBond -> {
            MolAtom firstAtom = otherBond.getAtom1();
            MolAtom secondAtom = otherBond.getAtom2();
            if (bfs.isReached(firstAtom) && bfs.isReached(secondAtom)) {
                // find the atom that is closer to the selected atom (the origin of the bfs)
                MolAtom closer = (bfs.getDistance(firstAtom).orElse(0) < bfs.getDistance(secondAtom).orElse(0))
                        ? firstAtom
                        : secondAtom;
                // the search may reach the further atom, but must not go beyond it
                MolAtom further = otherBond.getOtherAtom(closer);
                // The further atom itself stays reachable, but its other neighbours are blocked,
                // so atoms beyond the nested rotatable bond fall into excludeFromScoring.
                further.ligands().stream()
                        .filter(a -> a != closer)
                        .forEach(uniqueBfs::exclude);
            }
        });

        uniqueBfs.run(atom);
        Set<MolAtom> excludeFromScoring = target.atoms().stream()
                .filter(a -> bfs.isReached(a) && !uniqueBfs.isReached(a))
                .collect(Collectors.toSet());

        return new RotatablePart(bond, atoms, excludeFromScoring);
    }

    private static boolean isBondToRotate(MolBond bond, Set<MolBond> ringBonds) {
        int d1 = bond.getAtom1().getBondCount();
        int d2 = bond.getAtom2().getBondCount();
        // Only acyclic single bonds between non-terminal atoms are rotated, and at least one end
        // must branch. Rotating around a bond in a plain chain would only mirror a line of atoms.
        return bond.getType() == MolBond.SINGLE
                && d1 >= 2 && d2 >= 2 && (d1 >= 3 || d2 >= 3)
                && !ringBonds.contains(bond);
    }

    private static McsSearchResult findMcs(McsSearchOptions opts, Molecule reference, Molecule target) {
        MaxCommonSubstructure mcs = MaxCommonSubstructure.newInstance(opts);
        mcs.setMolecules(reference, target);
        mcs.setSearchMode(SearchMode.FAST);
        return mcs.find();
    }

    private double calculateAlignmentDistance() {
        return calculateAlignmentDistance(Set.of());
    }

    private double calculateAlignmentDistance(Set<MolAtom> exclude) {
        // combine the distances of the scoring mappings, earlier mappings weighted more
        double dist = 0;
        for (int[] mapping : scoringMappings) {
            // Combining the mappings as 10 * dist + next weights the first mapping by 100, the
            // second by 10 and the third by 1. For distances 0.5, 2 and 3 the total is 50 + 20 + 3
            // = 73.
            dist = 10 * dist + calculateAlignmentDistance(mapping, exclude);
        }
        return dist;
    }

    private double calculateAlignmentDistance(int[] mapping, Set<MolAtom> exclude) {
        double score = 0;
        int cnt = reference.getAtomCount();
        for (int i = 0; i < cnt; i++) {
            int j = mapping[i];
            if (j > -1) {
                MolAtom referenceAtom = reference.getAtom(i);
                MolAtom targetAtom = target.getAtom(j);
                // todo: should the scoring depend on the distance of atoms from the center of rotation?
                if (!exclude.contains(targetAtom)) {
                    score += getSquaredDistance(referenceAtom, targetAtom);
                }
            }
        }
        return score;
    }

    private void rotate(RotatablePart part) {
        rotateAroundBond(target, part.bond, part.atoms);
        if (logger.isLoggable(DEBUG_LOG_LEVEL)) {
            Molecule debugMol = target.clone();
            part.atoms.forEach(a -> debugMol.getAtom(target.indexOf(a)).setAtomMap(1));
            logger.log(DEBUG_LOG_LEVEL, "Rotation applied:  {0}", logMol(debugMol));
        }
    }

    private void revertRotation(RotatablePart part) {
        // the same rotation as in rotate(), only the logging differs
        rotateAroundBond(target, part.bond, part.atoms);
        if (logger.isLoggable(DEBUG_LOG_LEVEL)) {
            logger.log(DEBUG_LOG_LEVEL, "Rotation reverted: {0}", logMol(target));
        }
    }

    private void colorMappings() {
        // Clearing the set sequences first makes 0 mean uncoloured in colorMapping.
        target.setAtomSetSeqs(0);
        target.setBondSetSeqs(0);
        colorMapping(scaffoldMapping, 1);
        for (int i = 0; i < scoringMappings.size(); i++) {
            colorMapping(scoringMappings.get(i), i + 2);
        }
    }

    private void colorMapping(int[] mapping, int seqId) {
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= 0) {
                MolAtom atom = target.getAtom(mapping[i]);
                // The scaffold is coloured first and earlier scoring mappings take precedence,
                // because an atom keeps the first colour set on it.
                if (atom.getSetSeq() == 0) {
                    atom.setSetSeq(seqId);
                }
            }
        }
    }

    private record IndexPair(int reference, int target) {
    }

    private record Scaffold(int[] mapping, int size, long score) {
    }

    record RotatablePart(MolBond bond, Set<MolAtom> atoms, Set<MolAtom> excludeFromScoring) {
    }
}
