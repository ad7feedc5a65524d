/*
 * Matches a homology group whose structure is built lazily around the first atom added rather than
 * precomputed. That atom becomes the single critical atom, the structure is expanded from it, and
 * then it is pruned by ligand and chemical-property checks. A counter of added atoms ties the
 * structure's lifetime to the hit: removing the last atom nulls the arrays, and the next add
 * rebuilds them. Property checks run per stage (expansion, add, prohibit, final); some only test
 * while others clear homology-map entries. On the query side of one search type, a failing final
 * check may be rescued by shrinking the matched atoms to a passing subset.
 */
package beldetia.sss.search.homology;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntRange;
import beldetia.common.util.IntVector;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.enumeration.homology.HomologyProperties;
import beldetia.enumeration.homology.HomologyPropertyChecker;
import beldetia.enumeration.homology.HomologyPropertyStructureClassifier;
import beldetia.sss.search.HomologySGSearch;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;

abstract class LazyInitHomologyMatcher extends HomologyMatcher {

  private static final System.Logger logger = System.getLogger(LazyInitHomologyMatcher.class.getName());
  /**
   * Registers how many atoms are added to the homology group. The structures are built up when the
   * first atom is added and cleared when this number drops back to zero.
   */
  protected int atomsAdded = 0;

  protected LazyInitHomologyMatcher(int hgIdx, HomologySGSearch homologySGSearch, boolean isQuery) {
    super(hgIdx, homologySGSearch, isQuery);
  }

  /**
   * Handles the removal of an atom from the current matched structure the home-structure.
   *
   * @param q index of the query atom
   */
  public void removeFromHit(final int q) {
    super.removeFromHit(q);
    // Only the removal that brings the counter to zero drops the structures; the next add then
    // sees a counter of zero and rebuilds them from its atom.
    atomsAdded--;
    if (atomsAdded == 0) {
      clearStructures();
    }
  }

  protected void clearStructures() {
    criticalParts = null;
    optionalParts = null;
    innerNeighbor = null;
    borderAtoms = null;
  }

  /**
   * Nothing happens before any atom is added, when the structure arrays may be null, or when q is
   * the critical atom itself. Otherwise every optional atom that can no longer be reached from the
   * critical atom through hg-mappable atoms is cleared from the homology map, so the structure
   * stays connected.
   */
  protected void clearNonReachableCriticalParts(final int q) {
    if (atomsAdded > 0 && q != criticalParts[0][0]) {
      final IntVector reachables = getAtomsReachableFromCritical();
      for (int o : optionalParts[0]) {
        if (!reachables.contains(o)) {
          clearHGMap(o);
        }
      }
    }
  }

  /**
   * Depth-first walk from the critical atom using a stack; only hg-mappable neighbours are
   * followed, so the result is the connected part of the homology domain around the critical atom.
   */
  private IntVector getAtomsReachableFromCritical() {
    final IntVector reachables = new IntVector();
    final IntVector toCheck = new IntVector();
    toCheck.add(criticalParts[0][0]);
    while (toCheck.size() > 0) {
      final int current = toCheck.removeLast();
      reachables.add(current);
      final int[] neigh = homologySGSearch.getNeighbors(current, !isQuery);
      for (int n : neigh) {
        if (isHgMappable(n) && !reachables.contains(n)) {
          toCheck.add(n);
        }
      }
    }
    return reachables;
  }

  @Override
  public void add(final int q) {
    // On the first atom (or a counter that is not positive), q becomes the only critical atom and
    // the structures are built around it before the counter is set.
    if (atomsAdded <= 0) {
      criticalParts = new int[1][1];
      criticalParts[0][0] = q;
      createNonCritStructures();
      expandCritical(0);
      // Ligands are checked first and the property check runs only if they pass; at this expansion
      // stage the size check may itself clear atoms that lie too far away.
      if (checkLigands(0) && checkLazyInitProperties(0, PropertyCheckingStage.EXPANSION)) {
        clearNonStructAtoms();
      } else {
        // If either check fails, q itself is dropped from the homology map instead of pruning the
        // non-structure atoms.
        clearHGMap(q);
      }

      // The counter becomes 1 whatever the checks returned, so a later removeFromHit for q still
      // pairs with this add.
      atomsAdded = 1;
      checkHMatching(q, true);

      if (logger.isLoggable(System.Logger.Level.TRACE)) {
        logger.log(System.Logger.Level.TRACE, " Matcher fields:\n Critical:" + Arrays.toString(criticalParts[0])
            + "\nOptional:" + Arrays.toString(optionalParts[0]) + "\n");
      }
    } else {
      // Later atoms reuse the structures built for the first one.
      atomsAdded++;
      super.add(q);
    }
  }

  /**
   * Check only those chemical properties which need whole (already existing) structure - like size,
   * branching, deuterium/tritium count and text notes.
   *
   * @param critInd the index of the current critical atom.
   * @return true is every homology property is satisfied.
   */
  boolean checkLazyInitProperties(int critInd, PropertyCheckingStage propertyCheckingStage) {
    final IntVector matchables = getMatchableAtomsVector(critInd);
    // Any matchable atom that already carries a cached homology type on the other side turns the
    // whole check into a success.
    for (int i = 0; i < matchables.size(); i++) {
      final int atom = matchables.get(i);
      if (homologySGSearch.getCachedHomologyType(atom, !isQuery) != -1) {
        return true;
      }
    }
    // A rescue is attempted only for query matching with search type 2 at the final stage.
    final boolean correctionPossible =
        isQuery && homologySGSearch.getSearchOptions().getSearchType() == 2
            && propertyCheckingStage == PropertyCheckingStage.FINAL;
    int[] allMatchableAtoms = getMatchableAtoms(critInd);
    boolean violatingProperty = isPropertyViolated(critInd, propertyCheckingStage,
        new PartialMatchingStructureClassifier(this, getMatchableAtoms(critInd)));
    if (correctionPossible && violatingProperty) {
      // Border atoms with mappable neighbours beyond their hg-mappable ones must stay in every
      // candidate subset, together with the critical atom.
      int[] borderAtoms = getPossibleBorderAtoms(0)[0];
      int[] borderAtomsMappableNeighbor = Arrays.stream(borderAtoms)
          .filter(ba -> getMappableNeighbors(ba).length > getHgMappableNeighbors(ba).length).toArray();
      int[] compulsoryParts = ArrayTools.concat(new int[]{criticalParts[0][0]}, borderAtomsMappableNeighbor);
      Iterator<int[]> subHgDomainGenerator = new SubHgDomainGenerator(allMatchableAtoms, compulsoryParts,
          atom -> getHgMappableNeighbors(atom));
      // Candidate subsets come from the generator in its own order; the first one that passes
      // wins, and every matchable atom outside it is cleared from the homology map.
      while (subHgDomainGenerator.hasNext()) {
        int[] subHgDomain = subHgDomainGenerator.next();
        // violatingProperty is still true here, so the &= simply takes the result for this subset.
        violatingProperty &= isPropertyViolated(critInd, propertyCheckingStage,
            new PartialMatchingStructureClassifier(this, subHgDomain));
        if (!violatingProperty) {
          final Set<Integer> toRemove = getDifference(allMatchableAtoms, subHgDomain);
          toRemove.forEach(this::clearHGMap);
          return true;
        }
      }
    }
    // Without a rescue, or when no subset passes, the result is the outcome on all matchable
    // atoms.
    return !violatingProperty;
  }

  /**
   * Set difference all minus toRemove; duplicates collapse and order is lost.
   */
  private static Set<Integer> getDifference(int[] all, int[] toRemove) {
    final HashSet<Integer> difference = new HashSet<>();
    Arrays.stream(all).forEach(difference::add);
    Arrays.stream(toRemove).forEach(difference::remove);
    return difference;
  }

  /**
   * The checks short-circuit in this order, so the size check's expansion-stage clearing only runs
   * when branching passes, and later checks are skipped once one fails.
   */
  boolean isPropertyViolated(int critInd, PropertyCheckingStage propertyCheckingStage,
                             HomologyPropertyStructureClassifier structureClassifier) {
    return !checkBranching(critInd, propertyCheckingStage, structureClassifier)
        || !checkSizeProperty(critInd, propertyCheckingStage, structureClassifier)
        || !checkDTCountProperty(critInd, propertyCheckingStage, structureClassifier)
        || !checkTextNotes(critInd, propertyCheckingStage, structureClassifier);
  }

  private boolean checkBranching(int critInd, PropertyCheckingStage propertyCheckingStage,
                                 HomologyPropertyStructureClassifier structureClassifier) {
    // Branching is tested only when latterBranchingCheck is set and either the stage is final or a
    // branched structure is required; otherwise it passes.
    if (latterBranchingCheck &&
        (propertyCheckingStage == PropertyCheckingStage.FINAL || homologyProperties.getBranching() == HomologyProperties.BranchingType.BRANCHED) &&
        !HomologyPropertyChecker.isBranchingOK(homologyProperties, structureClassifier, critInd)) {
      return false;
    }
    return true;
  }

  private boolean checkDTCountProperty(int critInd, PropertyCheckingStage propertyCheckingStage,
                                       HomologyPropertyStructureClassifier structureClassifier) {
    if (homologyProperties.getNumberOfDeuteriums() == null && homologyProperties.getNumberOfTritiums() == null) {
      return true;
    }
    // The final stage and the expansion and prohibit stages call the checker with different last
    // flags; the add stage always passes here.
    if (propertyCheckingStage == PropertyCheckingStage.FINAL &&
        !HomologyPropertyChecker.isDTCountOK(homologyProperties, structureClassifier, critInd, false)) {
      return false;
    }
    if ((propertyCheckingStage == PropertyCheckingStage.EXPANSION || propertyCheckingStage == PropertyCheckingStage.PROHIBIT) &&
        !HomologyPropertyChecker.isDTCountOK(homologyProperties, structureClassifier, critInd, true)) {
      return false;
    }
    return true;
  }


  private boolean checkSizeProperty(int critInd, PropertyCheckingStage propertyCheckingStage,
                                    HomologyPropertyStructureClassifier structureClassifier) {
    if (homologyProperties.getNumberOfCarbonAtoms() == null) {
      return true;
    }
    IntVector matchables;
    matchables = getMatchableAtomsVector(critInd);
    IntRange requiredRange = homologyProperties.getNumberOfCarbonAtoms();
    // All matchable atoms, carbon or not, bound the carbon count from above, so fewer of them than
    // the minimum fails at any stage; e.g. a minimum of 4 with 3 matchables fails.
    if (requiredRange.min() > matchables.size()) {
      return false;
    }
    if (propertyCheckingStage == PropertyCheckingStage.FINAL &&
        !HomologyPropertyChecker.isSizeOK(homologyProperties, structureClassifier, critInd)) {
      return false;
    }
    // At expansion an excess is trimmed rather than failed: with a maximum of 3 and 5 matchables,
    // atoms too far from the critical atom are cleared and the check still returns true.
    if (propertyCheckingStage == PropertyCheckingStage.EXPANSION && requiredRange.max() < matchables.size()) {
      clearAtomsBasedOnSizePropertyAtExpansionStage(critInd, matchables, requiredRange.max());
    }
    // At the add stage only matchable carbons already matched by the search count; e.g. a maximum
    // of 2 with 3 such carbons fails.
    if (propertyCheckingStage == PropertyCheckingStage.ADD) {
      int alreadyMatched = 0;
      for (int i = 0; i < matchables.size(); i++) {
        int m = matchables.get(i);
        if (homologySGSearch.isAtomAlreadyMatched(m, isQuery) && getAtNoOfAtom(m) == 6) {
          alreadyMatched++;
        }
      }
      if (alreadyMatched > requiredRange.max()) {
        return false;
      }
    }
    return true;
  }


  private void clearAtomsBasedOnSizePropertyAtExpansionStage(int critInd, IntVector matchables, int maxCarbonCount) {
    final HomologyGroup homologyGroup = HomologyGroup.values()[homologyType];
    // Non-carbonic or fully cyclic groups are trimmed by carbon distance. Others are trimmed by
    // path length to the critical atom; e.g. with a maximum of 3, an atom whose path holds 4
    // entries is reduced.
    if (!homologyGroup.isCarbonic() || homologyGroup.isFullCyclic()) {
      clearAtomsBasedOnSizePropertyAtExpansionStageRingHetero(critInd, matchables, maxCarbonCount);
    } else {
      for (int i = 0; i < matchables.size(); i++) {
        int m = matchables.get(i);
        if (getPathToCrit(critInd, m).length > maxCarbonCount) {
          reduceSize(m);
        }
      }
    }
  }

  private void clearAtomsBasedOnSizePropertyAtExpansionStageRingHetero(int critInd, IntVector matchables,
                                                                       int maxCarbonCount) {
    // Atoms beyond the carbon-distance limit from the critical atom go through prohibitMatching,
    // which subclasses may override to do more than clear the atom.
    int startAtom = criticalParts[critInd][0];
    final Set<Integer> reachableAtoms = findAtomsWithinCarbonDistanceLimit(
        startAtom, maxCarbonCount, this::getHgMappableNeighbors, this::getAtNoOfAtom);

    for (int i = 0; i < matchables.size(); i++) {
      int m = matchables.get(i);

      if (!reachableAtoms.contains(m)) {
        prohibitMatching(m);
      }
    }
  }

  boolean clearSuperfluousRing() {
    return false;
  }


  /**
   * The default reduction clears only the given atom from the homology map.
   */
  void reduceSize(int pathAtom) {
    clearHGMap(pathAtom);
  }

  /**
   * Collects neighbours of the atom that map to any neighbour of the homology-group atom, or that
   * are otherwise hg-mappable; each neighbour is added at most once.
   */
  private int[] getMappableNeighbors(int atom) {
    final int[] hgNeigh = homologySGSearch.getNeighbors(hgIndex, isQuery);
    final int[] neigh = homologySGSearch.getNeighbors(atom, !isQuery);
    final IntVector mappables = new IntVector();
    for (int n : neigh) {
      boolean mappedToHgNeighbor = false;
      for (int hgN : hgNeigh) {
        if (homologySGSearch.getMapToHomology(n, hgN, isQuery)) {
          mappables.add(n);
          mappedToHgNeighbor = true;
          break;
        }
      }
      if (!mappedToHgNeighbor && isHgMappable(n)) {
        mappables.add(n);
      }
    }
    return mappables.toArray();
  }

  private boolean checkLigands(int e) {
    final int ligandNum = homologySGSearch.getBondCount(hgIndex, isQuery);
    // On the target side, having at least as many ligands on the group atom as border atoms is
    // enough.
    if (ligandNum >= borderAtoms[e].length && !isQuery) {
      return true;
    }
    // On the query side, more ligands than border atoms fail unless ligands may sit on optional
    // atoms.
    if (ligandNum > borderAtoms[e].length && isQuery && !ligandOnOptional) {
      return false;
    }
    final int[][] pathToC = new int[borderAtoms[e].length][];
    for (int b = 0; b < borderAtoms[e].length; b++) {
      pathToC[b] = getPathToCrit(e, borderAtoms[e][b]);
    }
    // Border atoms whose paths share the second-to-last entry count as one branch: paths [a,x,c]
    // and [b,x,c] give a branchNum of 1, while each path of length 1 adds one.
    int branchNum = 0;
    for (int b = 0; b < pathToC.length; b++) {
      if (pathToC[b].length != 1) {
        for (int b2 = 0; b2 < b; b2++) {
          int bLen = pathToC[b].length;
          int b2Len = pathToC[b2].length;
          if (b2Len != 1 && pathToC[b2][b2Len - 2] == pathToC[b][bLen - 2]) {
            branchNum--;
            break;
          }
        }
        branchNum++;
      } else {
        branchNum++;
      }
    }
    // Only the target side can fail on the branch count; the query side passes once it gets past
    // the early ligand check.
    if (branchNum > ligandNum && !isQuery) {
      return false;
    }
    return true;

  }

  /**
   * Keeps the chain straight when the branching property requires it: prohibits matching those
   * hg-mappable neighbors of the given path atom which are not on the path. If any atom of the path
   * has a cached homology type nothing is done.
   *
   * @param path          atom indices of the chain; negative values encode the index as -index - 1
   * @param atomOnThePath position of the examined atom on the path
   */
  @Override
  void enforceChainProperty(final int[] path, int atomOnThePath) {
    for (int atom : path) {
      final int mAtomIndex = atom < 0 ? -atom - 1 : atom;
      if (homologySGSearch.getCachedHomologyType(mAtomIndex, !isQuery) != -1) {
        return;
      }
    }
    if (latterBranchingCheck && homologyProperties.getBranching() == HomologyProperties.BranchingType.STRAIGHT) {
      // Path ends are skipped because both an inner and an outer neighbour on the path are needed.
      if (atomOnThePath <= 0 || atomOnThePath >= path.length - 1) {
        return;
      }
      int atomInd = path[atomOnThePath];
      int innerNeigh = path[atomOnThePath + 1] < 0 ? -path[atomOnThePath + 1] - 1 : path[atomOnThePath + 1];
      int outerNeigh = path[atomOnThePath - 1];
      for (int n : getHgMappableNeighbors(atomInd)) {
        if (n != innerNeigh && n != outerNeigh) {
          prohibitMatching(n);
        }
      }
    }
  }


  /**
   * Breadth-first search in which only carbons add to the distance, and the start atom counts
   * itself if it is carbon. Non-carbons go to the front of the deque and carbons to the back. Each
   * count is fixed when the atom is first discovered, and the walk stops at the first dequeued
   * atom over the limit. E.g. with a limit of 2 from a carbon, a carbon neighbour gets 2 and is
   * kept, while a carbon beyond it gets 3 and ends the search.
   */
  static Set<Integer> findAtomsWithinCarbonDistanceLimit(int startAtom, int maxCarbonCount,
                                                         Function<Integer, int[]> neighborFunction,
                                                         Function<Integer, Integer> atnoFunction) {
    HashMap<Integer, Integer> distances = new HashMap<>();
    ArrayDeque<Integer> queue = new ArrayDeque<>();
    HashSet<Integer> result = new HashSet<>();
    distances.put(startAtom, atnoFunction.apply(startAtom) == 6 ? 1 : 0);
    queue.add(startAtom);
    while (!queue.isEmpty()) {

      int current = queue.removeFirst();
      int dist = distances.get(current);
      if (dist > maxCarbonCount) {
        break;
      }
      result.add(current);
      for (int neighbor : neighborFunction.apply(current)) {
        if (!distances.containsKey(neighbor)) {
          if (atnoFunction.apply(neighbor) == 6) {
            distances.put(neighbor, dist + 1);
            queue.addLast(neighbor);
          } else {
            distances.put(neighbor, dist);
            queue.addFirst(neighbor);
          }
        }
      }
    }

    return result;
  }
}
