package beldetia.hitdisplay.pipeline;

import beldetia.enumeration.SearchEnumerator;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchUtil;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

/**
 * Could handles more than one query and target
 * Standardizes each incoming target and enumerates the standardized variants of its query
 */
public class XQueryEnumerator extends AbstractPipelineEnumeratorElement<HitFragment> {
    /**
     * Starts with a fixed feature bit of 8 and ORs in the options derived from the search
     * settings, so that bit is always enabled.
     */
    private int enumeratedFeatures = 8;
    private SearchEnumerator enumerator;
    private final Standardizer standardizer;


    XQueryEnumerator(SearchSettings searchSettings, Standardizer _standardizer) {
        boolean isTautomerEnumeration = searchSettings.isTautomerEnumerationNeeded();

        boolean isTautomerEqualityComparison = searchSettings.getTautomerSearchTransformationMode()!=null &&
                searchSettings.getSearchOptions().getSearchType() != 2;

        // The vague bond level is forced to 0 when tautomer equality comparison applies, that is,
        // when a transformation mode is set and the search type is not 2.
        int vagueBondLevel = isTautomerEqualityComparison ? 0 : searchSettings.getSearchOptions().getVagueBondLevel();

        enumeratedFeatures |= SearchUtil.getEnumerationOption(searchSettings.getSearchOptions().isExactQueryAtomMatching(),
                                                  searchSettings.getSearchOptions().isExactBondMatching(),
                                                  isTautomerEnumeration ,
                                                  vagueBondLevel);

        this.standardizer = _standardizer;
    }

    @Override
    protected HitFragment loadNextElement() {
        try {
            // A new input is pulled only when the current query's variants are used up; the target
            // is standardized in place once per input.
            while ((enumerator == null || !enumerator.hasMoreElements()) && source.hasNext()) {
                this.baseHit = source.getNext();
                int[] standOrder = standardizeTarget(this.baseHit.getTarget());
                // The new-to-old atom mapping is stored so XReArranger can map hits on the
                // standardized target back to original indices.
                this.baseHit.setStandOrder(standOrder);
                enumerator = new SearchEnumerator(enumeratedFeatures, this.baseHit.getQuery());
            }
            if (enumerator != null && enumerator.hasMoreElements()) {
                Molecule m = enumerator.nextElement();
                // Each query variant is standardized with the same standardizer as the target so
                // both sides match.
                standardizer.standardize(m);
                assert m != null;
                HitFragment h = this.baseHit.semiClone();
                h.setQuery(m);
                return h;
            } else {
                return null;
            }

        } catch (SearchException e) {
            e.printStackTrace();
        }
        return null;
    }


	/**
	 * Method for standardizing of target and return a new to old array.
	 *
	 * @param mol the target to standardize in place
	 * @return the new to old atom index array
	 * @throws SearchException if standardization fails
	 */
	protected int[] standardizeTarget(final Molecule mol) throws SearchException {
        standardizer.standardize(mol);
		// The mapping is read right after this standardize call; it reflects the last standardized
		// molecule, so the two calls must stay together.
		return standardizer.getNewToOld();
	}
}
