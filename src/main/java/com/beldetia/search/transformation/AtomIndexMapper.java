package com.beldetia.search.transformation;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.transformation.util.IntMapper;

/**
 * The class implementing this interface provides transformation between old and new atom indices.
 */
@PublicApi
public interface AtomIndexMapper {

    /**
     * Returns an IntMapper that can be used to get the new index for an atom with a given old index.
     *
     * @return an IntMapper instance to get the new index (from index mapped to to index)
     */
    IntMapper getOldToNew();

    /**
     * Returns an IntMapper that can be used to get the old index for an atom with a given new index.
     *
     * @return an IntMapper instance to get the old index (from index mapped to to index)
     */
    IntMapper getNewToOld();

}
