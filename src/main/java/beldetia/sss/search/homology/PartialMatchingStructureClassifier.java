/*
 * Presents a fixed set of matchable atoms to the property checker, answering neighbour, atom-type,
 * bond and attachment queries through the matcher but restricted to that set. The structure index
 * passed in is ignored, so every query concerns the one set given to the constructor.
 */
package beldetia.sss.search.homology;

import beldetia.common.util.ArrayTools;
import beldetia.enumeration.homology.HomologyPropertyStructureClassifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartialMatchingStructureClassifier implements HomologyPropertyStructureClassifier {

  private final LazyInitHomologyMatcher homologyMatcher;
  private final int[] matchableAtoms;
  private int[] atomCounts;

  public PartialMatchingStructureClassifier(LazyInitHomologyMatcher homologyMatcher, int[] matchableAtoms) {
    this.homologyMatcher = homologyMatcher;
    this.matchableAtoms = matchableAtoms;
  }

  public int[] getHgMappableNeighbors(int m) {
    return Arrays.stream(homologyMatcher.getHgMappableNeighbors(m))
        .filter(n -> ArrayTools.contains(matchableAtoms, n)).toArray();
  }

  @Override
  public int[] getMatchableAtoms(int strInd) {
    return matchableAtoms;
  }

  @Override
  public int getQuantityOfAtomType(int strInd, int type) {
    // Counts per atomic number are computed once and cached, which stays valid because the atom
    // set never changes; type must be below 139.
    if (atomCounts == null) {
      atomCounts = new int[139];
      for (int atomInd : getMatchableAtoms(0)) {
        atomCounts[getAtNoOfAtom(atomInd)]++;
      }
    }
    return atomCounts[type];
  }

  public int getAtNoOfAtom(int m) {
    return homologyMatcher.getAtNoOfAtom(m);
  }

  public int getIsotopeOfAtom(int m) {
    return homologyMatcher.getIsotopeOfAtom(m);
  }

  @Override
  public int getQuantityOfBonds(int strIndex, int type) {
    // Bonds are counted with the neighbour function restricted to the set.
    return homologyMatcher.getQuantityOfBondsOnMatchables(type, matchableAtoms, this::getHgMappableNeighbors);
  }

  public int[] getNeighbors(int m) {
    return homologyMatcher.getNeighbors(m);
  }

  /**
   * Each matchable atom is listed once for every neighbor it has outside the matchable atoms.
   */
  public int[] getAttachAtoms(int strIndex) {
    return Arrays.stream(matchableAtoms).flatMap(atom -> {
      // E.g. an atom with three neighbours, one of them hg-mappable and inside the set, appears
      // twice.
      final int externalConnectionCount = getNeighbors(atom).length - getHgMappableNeighbors(atom).length;
      List<Integer> ret = new ArrayList<>();
      for (int i = 0; i < externalConnectionCount; i++) ret.add(atom);
      return ret.stream().mapToInt(value -> value);
    }).toArray();
  }
}
