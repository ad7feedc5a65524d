package beldetia.sss.search.options.converter;

import beldetia.sss.SearchConstants;

/**
 * String forms of the hit index type.
 */
public class HitIndexTypeOptionConverter extends MappingConverter<Integer> {

    @Override
    protected void establishMapping() {
        map("original", SearchConstants.MARKUSH_HIT_ORIGINAL);
        map("inner", SearchConstants.MARKUSH_HIT_INNER);
    }
}
