/*
 * Finds the first substructure match of the standardized query in the standardized target, and the
 * inherited run turns it into a Match. Clones of both molecules are searched. A SearchException is
 * rethrown unchecked as an IllegalStateException.
 */
package beldetia.hitdisplay.similarity;

import beldetia.sss.search.MolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;

class SSSMatchCalculator extends SimilarityMatchCalculator {
        
    SSSMatchCalculator(SimilarityStandardizer qs, SimilarityStandardizer ts) {
        super(qs, ts);
    }
    
    @Override
    int[] calculateHit() {
        MolSearch ms = new MolSearch();
        ms.setSearchOptions(new MolSearchOptions(2));
        ms.setQuery(querySource.getStandardMol().cloneMoleculeWithDocument());
        ms.setTarget(targetSource.getStandardMol().cloneMoleculeWithDocument());
        try {
            // A null result makes run return null.
            return ms.findFirst();
        } catch (SearchException se) {
            throw new IllegalStateException(se);
        }
    }
    
}
