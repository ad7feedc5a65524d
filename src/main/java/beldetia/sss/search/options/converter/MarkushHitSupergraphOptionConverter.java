package beldetia.sss.search.options.converter;

import beldetia.sss.SearchConstants;

/**
 * The old yes/no form of the hit index type: "y" asks for supergraph (inner) indices.
 */
public class MarkushHitSupergraphOptionConverter extends MappingConverter<Integer> {

    @Override
    protected void establishMapping() {
        map("y", SearchConstants.MARKUSH_HIT_INNER);
        map("n", SearchConstants.MARKUSH_HIT_ORIGINAL);
    }
}
