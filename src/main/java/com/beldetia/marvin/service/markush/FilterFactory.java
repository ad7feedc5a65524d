/*
 * Builds the filter chain for an enumeration request: a Chemical Terms filter when an expression
 * is given, then a duplicate filter when that option is enabled.
 */
package com.beldetia.marvin.service.markush;

public class FilterFactory {
    public static CombinedFilter createFrom(MarkushEnumerationRequest request) {
        CombinedFilter combinedFilter = new CombinedFilter();
        if (request.getChemicalTermsFilterExpression() != null) {
            combinedFilter.add(new ChemTermFilter(request.getChemicalTermsFilterExpression()));
        }

        // The duplicate filter is added after the expression filter, so it records only molecules
        // that already passed the expression.
        if (request.getEnableDuplicateFilter()) {
            combinedFilter.add(new DuplicateFilter());
        }
        return combinedFilter;
    }
}
