/*
 * Builds the homology structures eagerly in a fixed order: subclasses find the critical atoms,
 * then non-critical structures are created, each critical part is expanded, and non-structure
 * atoms are cleared.
 */
package beldetia.sss.search.homology;

import beldetia.sss.search.HomologySGSearch;

public abstract class PreprocessedHomologyMatcher extends HomologyMatcher {

  protected PreprocessedHomologyMatcher(int hgIdx, HomologySGSearch homologySGSearch, boolean isQuery) {
    super(hgIdx, homologySGSearch, isQuery);
  }

  protected abstract void findCriticals();

  @Override
  public void buildUpStructures() {
    findCriticals();
    createNonCritStructures();
    if (criticalParts != null) {
      for (int i = 0; i < criticalParts.length; i++) {
        expandCritical(i);
      }
    }
    clearNonStructAtoms();
  }
}
