/*
 * Gives fixed MDL-style semantics for every query, without reading the query molecule. Both list
 * and special-H queries always answer true, and equality comparison of hydrogen properties depends
 * only on the H-count matching option.
 */
package beldetia.sss.search.options.semantics;

import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.Molecule;

public class MdlSearchSemanticsFactory implements SearchSemanticsFactory {

    @Override
    public SearchSemantics construct(Molecule query, MolSearchOptions searchOptions) {
        return new MdlSearchSemantics(searchOptions);
    }

    private static class MdlSearchSemantics implements SearchSemantics {

        private final boolean optHPropCompareIsEquals;

        MdlSearchSemantics(MolSearchOptions searchOptions) {
            // Unlike the Daylight variant, option 0 does not select equality here; only option 1
            // does.
            this.optHPropCompareIsEquals = searchOptions.getHCountMatching() == 1;
        }

        @Override
        public boolean notListContainsHImplicitly() {
            return true;
        }

        @Override
        public boolean isHPropCompareWithEquals() {
            return optHPropCompareIsEquals;
        }

        @Override
        public boolean canAnyMatchToSpecialH() {
            return true;
        }

    }

}
