/*
 * Answers the search-semantics questions the same way for every query, since the query molecule is
 * not used. Hydrogen-property comparison uses equality when the H-count matching option is 0 or 1,
 * and the other two queries always answer false.
 */
package beldetia.sss.search.options.semantics;

import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.Molecule;

public class DaylightSearchSemanticsFactory implements SearchSemanticsFactory {

    @Override
    public SearchSemantics construct(Molecule query, MolSearchOptions searchOptions){
        return new DaylightSearchSemantics(searchOptions);
    }


    private static class DaylightSearchSemantics implements SearchSemantics {

        private final boolean optHPropCompareIsEquals;

        DaylightSearchSemantics(MolSearchOptions searchOptions){
            // Example: an option value of 0 or 1 gives true; any other value, such as 2, gives
            // false.
            this.optHPropCompareIsEquals = searchOptions.getHCountMatching() == 1
                    || searchOptions.getHCountMatching() == 0;
        }

        @Override
        public boolean notListContainsHImplicitly() {
            return false;
        }

        @Override
        public boolean isHPropCompareWithEquals() {
            return optHPropCompareIsEquals;
        }

        @Override
        public boolean canAnyMatchToSpecialH() {
            return false;
        }
    }

}
