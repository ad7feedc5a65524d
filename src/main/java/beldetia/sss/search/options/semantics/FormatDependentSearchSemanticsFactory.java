/*
 * Builds search semantics that depend on the query molecule's input format, shared through a
 * single INSTANCE. A query in a Daylight format gets Daylight-style answers and any other format
 * is treated as MDL, so exactly one of the two flags is true. The query's format and the H-count
 * matching option are read once at construction, and the three queries only return those stored
 * values.
 */
package beldetia.sss.search.options.semantics;

import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.MoleculePropertiesUtil;
import beldetia.struc.Molecule;

public class FormatDependentSearchSemanticsFactory implements SearchSemanticsFactory {

    public static final FormatDependentSearchSemanticsFactory INSTANCE = new FormatDependentSearchSemanticsFactory();

    @Override
    public SearchSemantics construct(Molecule query, MolSearchOptions searchOptions) {
        return new FormatDependentSearchSemantics(query, searchOptions);
    }

    public static class FormatDependentSearchSemantics implements SearchSemantics {

        private final boolean mdl;
        private final boolean daylight;
        private final boolean optHPropCompareIsEquals;

        public FormatDependentSearchSemantics(Molecule queryMol, MolSearchOptions searchOptions) {
            this.daylight = MoleculePropertiesUtil.isDaylightFormat(queryMol.getInputFormat());
            this.mdl = !daylight;
            // Option 1 always selects equality; option 0 selects it only for a Daylight-format
            // query, so an MDL-format query with option 0 gives false.
            this.optHPropCompareIsEquals = searchOptions.getHCountMatching() == 1
                    || (searchOptions.getHCountMatching() == 0 && daylight);
        }

        @Override
        public boolean notListContainsHImplicitly() {
            // True only for non-Daylight (MDL) queries, matching the fixed MDL semantics.
            return mdl;
        }

        @Override
        public boolean isHPropCompareWithEquals() {
            return optHPropCompareIsEquals;
        }

        @Override
        public boolean canAnyMatchToSpecialH() {
            return mdl;
        }

    }

}
