package com.beldetia.search.mcs;

import com.beldetia.common.annotations.PublicApi;

/**
 * Search mode options for maximal common substructure search.
 */
@PublicApi
public enum SearchMode {
    /**
     * Normal search mode.
     */
    NORMAL,
    /**
     * Fast search mode (quality may be worse).
     */
    FAST
}
