package beldetia.sss.matcher;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

/**
 * Tells whether a query structure matches a target structure.
 */
public interface StructureMatcher {

    void setQuery(Molecule query);

    void setTarget(Molecule target);

    boolean isMatching() throws SearchException;
}
