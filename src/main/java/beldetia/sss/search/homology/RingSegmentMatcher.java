package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.enumeration.homology.HomologyPropertyChecker;
import beldetia.enumeration.homology.HomologyPropertyRingClassifier;
import beldetia.enumeration.homology.HomologyPropertyStructureClassifier;
import beldetia.sss.search.HomologySGSearch;

/**
 * Homology matcher for a single ring segment; it reports one ring and no fused, spiro or bridge
 * connections.
 */
class RingSegmentMatcher extends LazyInitHomologyMatcher implements HomologyPropertyRingClassifier {
  RingSegmentMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
    super(hgIdx, structureSearch, isQuery);
    homologyType = HomologyGroup.RING_SEGMENT.ordinal();
    neighboringCritical = false;
    ligandOnOptional = true;
  }

  //----- Initialization -----

  @Override
  public boolean isInitialAtom(final int atomNum, final int atomIdx) {
    // An accepted atom type is tested first, then the ring-bond count, then hydrogen matching.
    if (!HomologyMatcher.isAcceptedAtomTypeInHeteroRings(atomNum)) {
      return false;
    }
    if (homologySGSearch.countRingBonds(atomIdx, isQuery, getHomologySgSearchData()) != 2) {
      // just ring atoms with exactly 2 ring bonds
      return false; //spiro, bridge and branching atoms discarded
    }
    if (!checkHMatching(atomIdx, false)) {
      return false;
    }
    return super.isInitialAtom(atomNum, atomIdx);
  }

  //--------------- Expansion-related methods----------------

  /**
   * Decides whether the current atom leads out of the ring-segment of the given critical atom.
   *
   * @param parent   the atom from which the current atom is reached
   * @param currAtom the current atom need to be visited
   * @param c        index of the critical part being expanded
   * @return true if the atom leads out of the ring-segment
   */
  @Override
  protected boolean isOutWardConnection(final int parent, final int currAtom, final int c) {
    final int critInd = getCritical(currAtom);
    // An atom that already belongs to critical part c stays inside the segment.
    if (critInd == c) {
      return false;
    }
    boolean res = !isHgMappable(currAtom) || !isExpansionBond(parent, currAtom);
    // The critInd != c part always holds at this point, since equal indices returned earlier.
    res = res || (critInd != c && critInd > -1);
    return res;
  }

  /**
   * Expansion is allowed only through ring bonds.
   *
   * @param parent   the parent atom; negative values encode the index as -index - 1
   * @param currAtom the current atom
   * @return true is the parent-atom bond belongs to the ring-segment, otherwise false
   */
  @Override
  protected boolean isExpansionBond(int parent, int currAtom) {
    // Decodes an encoded parent, so -1 becomes atom 0.
    parent = parent < 0 ? -parent - 1 : parent;
    return homologySGSearch.isRingBond(parent, currAtom, isQuery, getHomologySgSearchData());
  }

  /**
   * Adds an atom to the ring-segment. On the target side the atom is removed from the homology map
   * again if the whole ring is already occupied.
   *
   * @param q index of the query atom
   */
  @Override
  public void add(final int q) {
    // Only the first atom goes through the lazy setup. Later atoms just bump the counter and skip
    // the parent's add.
    if (atomsAdded == 0) {
      super.add(q);
    } else {
      atomsAdded++;
    }

    if (isQuery) {
      return;
    }

    // On the target side, a first atom with a cached homology type keeps its mapping.
    if (atomsAdded == 1 && homologySGSearch.getCachedHomologyType(q, !isQuery) >= 0) {
      return;
    }

    for (int o : optionalParts[0]) {
      // q is unmapped only when the critical atom and every optional atom have index at most q and
      // no ring neighbor outside the mapping.
      if (isNotTheWholeRingOccupied(o, q)) return;
    }

    if (isNotTheWholeRingOccupied(criticalParts[0][0], q)) return;

    clearHGMap(q);
  }

  private boolean isNotTheWholeRingOccupied(final int o, final int q) {
    // An atom with a higher index than q is treated as not yet occupied.
    if (o > q) {
      return true;
    }
    final int[] neigh = homologySGSearch.getNeighbors(o, !isQuery);
    for (int n : neigh) {
      if (homologySGSearch.isRingBond(n, o, isQuery, getHomologySgSearchData()) && !isHgMappable(n)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Prohibits the atom from mapping to hgAtoms and clears the optional atoms which are no longer
   * reachable from the critical atom.
   *
   * @param  leastRedundantAtom index of the query atom
   */
  @Override
  public void prohibitMatching(final int leastRedundantAtom) {
    clearHGMap(leastRedundantAtom);
    // Optional atoms cut off from the critical atom by this prohibition are unmapped as well.
    clearNonReachableCriticalParts(leastRedundantAtom);
  }

  @Override
  protected boolean checkTextNotes(int critInd, PropertyCheckingStage propertyCheckingStage, HomologyPropertyStructureClassifier structureClassifier) {
    // At FINAL, ring properties are checked with this matcher as the ring classifier before the
    // inherited text-note check.
    if (propertyCheckingStage == PropertyCheckingStage.FINAL && !HomologyPropertyChecker.isRingPropOK(homologyProperties, this, 0, true)) {
      return false;
    }
    return super.checkTextNotes(critInd, propertyCheckingStage, structureClassifier);
  }

  public boolean canBeMonocyclic(int ringSystemIndex) {
    return false;
  }

  public boolean canBeFused(int ringSystemIndex) {
    return false;
  }

  public int getNumberOfFusedRingConnections(int ringSystemIndex) {
    return 0;
  }

  public int getNumberOfSpiroRingConnections(int ringSystemIndex) {
    return 0;
  }

  public int getNumberOfBridgeRingConnections(int ringSystemIndex) {
    return 0;
  }

  public boolean canBeSaturated(int ringSystemIndex) {
    return false;
  }

  public boolean canBeUnsaturated(int ringSystemIndex) {
    return false;
  }

  public int getNumberOfRingAtoms(int ringSystemIndex) {
    // The ring size is the number of matchable atoms of part 0, whatever ring system index is
    // given.
    return getMatchableAtoms(0).length;
  }

  public int getNumberOfRings(int ringSystemIndex) {
    return 1;
  }

}
