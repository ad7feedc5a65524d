package beldetia.sss.search.rg;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

/**
 * Finds the hits of an R-group query in a target, one after the other. Hits are group hits
 * indexed by the atoms of the query's root structure: an R atom maps to the target atoms of the
 * R-group member matched in its place.
 */
public interface RgSearcher {

    /**
     * @return the next hit, or null if there are no more
     * @throws SearchException if the search fails
     */
    SearchHit findNext() throws SearchException;

    /**
     * Sets a new target; the next {@link #findNext()} starts from its first hit.
     *
     * @param target              the target
     * @param excludedTargetAtoms target atoms left out of the search, or null
     */
    void setTarget(Molecule target, int[] excludedTargetAtoms);
}
