package com.beldetia.search.transformation;

import com.beldetia.search.AromatizationMethod;

/**
 * A transformer that tells which aromatization it applies.
 */
public interface AromatizationDataProvider {

    AromatizationMethod getAromatizationMethod();
}
