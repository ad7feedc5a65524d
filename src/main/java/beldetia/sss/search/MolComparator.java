package beldetia.sss.search;

import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Function interface applicable to LDP hitsearch.
 */
@PublicApi
public class MolComparator {

  /**
   * the actually enumerated query
   */
  protected Molecule query;
  /**
   * the actually enumerated target
   */
  protected Molecule target;
  protected ReadOnlySearchData targetSearchData;
  protected ReadOnlySearchData querySearchData;
  protected MolSearchOptions searchOptions;

  public static final int USEFUL = 0;
  /**
   * Signals that the query/target plays a crucial role in the match,
   * but cannot be used recklessly given the domain.
   * (such as totally connected atom blocks in non kekuleised strucs)
   */
  public static final int MAYBE_USEFUL = 1;
  public static final int NOT_USEFUL = 2;

  public MolComparator() {
  }

  public void setQuery(Molecule q) {
    query = q;
  }

  public void setTarget(Molecule t) {
    target = t;
  }

  /**
   * Package-private, so only this package provides the data used by the index conversions below.
   * Those conversions throw while it is unset.
   */
  void setTargetSearchData(ReadOnlySearchData targetSearchData) {
    this.targetSearchData = targetSearchData;
  }

  void setQuerySearchData(ReadOnlySearchData querySearchData) {
    this.querySearchData = querySearchData;
  }

  public void setSearchOptions(MolSearchOptions searchOptions) {
    this.searchOptions = searchOptions;
  }

  /**
   * This method has to return true if the atom could be placed in the hitlist
   * with respect to the domain of the calculation.
   * <em>Note:</em> these rules have to be symmetric.
   * <p/>
   * NOTE: atom1 and atom2 are indexes in the order of the actual search (LDP).
   * There are some cases where this order is different with the original order of the query or target.
   */
  public boolean compareAtoms(int atom1, int atom2) {
    return true;
  }

  public boolean compareBonds(int bond1, int bond2) {
    return true;
  }

  /**
   * @param atom coordinate in the actually solved target
   * @return the coordinate in the original target
   */
  public int getOrigTargetAtom(int atom) {
    // Maps an index in the search order back to the original atom index.
    return targetSearchData.getInnerToRearrangedMap(atom);
  }


  /**
   * @param atom coordinate in the actually solved query
   * @return the coordinate in the original query
   */
  public int getOrigQueryAtom(int atom) {
    return querySearchData.getInnerToRearrangedMap(atom);
  }

  public int getOrigTargetNeighbour(int atom) {
    // Uses only the first neighbour of the atom and returns -1 for an isolated atom.
    int[] neighbors = targetSearchData.getNeighbors(atom);
    if (neighbors.length == 0) {
      return -1;
    }
    int nextAtom = neighbors[0];
    return getOrigTargetAtom(nextAtom);
  }

  public int getOrigQueryNeighbour(int atom) {
    int[] neighbors = querySearchData.getNeighbors(atom);
    if (neighbors.length == 0) {
      return -1;
    }
    return getOrigQueryAtom(neighbors[0]);
  }

  /**
   * If the whole hit should be verified at the end of the atommatch.
   *
   * @return true if the first internalHitLength elements of internalHit (inner-isomer coordinates) are the valid hit indeed.
   * NOTE: internalHitLength is the length of the currently discovered valid part of the hit.
   */
  public boolean compareHit(int[] internalHit, int internalHitLength) {
    return true;
  }

  /**
   * @return Cost of the query.
   */
  public int isUsefulForQuery() {
    return USEFUL;
  }

  /**
   * @return Cost of the target.
   */
  public int isUsefulForTarget() {
    return USEFUL;
  }

  /**
   * @param bond bond index in the actually solved query
   * @return the coordinate of its first atom in the original query
   */
  public int getOrigQueryAtom1(int bond) {
    return getOrigQueryAtom(querySearchData.getEdge(bond).from());
  }

  /**
   * @param bond bond index in the actually solved query
   * @return the coordinate of its second atom in the original query
   */
  public int getOrigQueryAtom2(int bond) {
    return getOrigQueryAtom(querySearchData.getEdge(bond).to());
  }

  /**
   * @param bond bond index in the actually solved target
   * @return the coordinate of its first atom in the original target
   */
  public int getOrigTargetAtom1(int bond) {
    return getOrigTargetAtom(targetSearchData.getEdge(bond).from());
  }

  /**
   * @param bond bond index in the actually solved target
   * @return the coordinate of its second atom in the original target
   */
  public int getOrigTargetAtom2(int bond) {
    return getOrigTargetAtom(targetSearchData.getEdge(bond).to());
  }

  public int getOrigQueryBond(int bond) {
    int atom1 = getOrigQueryAtom1(bond);
    int atom2 = getOrigQueryAtom2(bond);
    // -1 from either endpoint means the atom has no original counterpart, so there is no bond to
    // look up.
    if (atom1 == -1 || atom2 == -1) {
      return -1;
    }
    return query.getBondTable().getBondIndex(atom1, atom2);
  }

  public int getOrigTargetBond(int bond) {
    int atom1 = getOrigTargetAtom1(bond);
    int atom2 = getOrigTargetAtom2(bond);
    if (atom1 == -1 || atom2 == -1) {
      return -1;
    }
    return target.getBondTable().getBondIndex(atom1, atom2);
  }

}
