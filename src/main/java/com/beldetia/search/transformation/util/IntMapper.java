package com.beldetia.search.transformation.util;

import com.beldetia.common.annotations.PublicApi;

/**
 * Maps integers such as atom indices between two numberings; getMap is expected to give the same
 * mapping as map for each index up to getSize.
 */
@PublicApi
public interface IntMapper {

    /**
     * Returns the mapping of a single integer.
     *
     * @param intIn Integer to be mapped.
     * @return Mapped integer.
     * @throws IllegalArgumentException When the input integer cannot be mapped.
     */
    int map(int intIn) throws IllegalArgumentException;

    /**
     * Returns the size of the mapper.
     *
     * @return Size of the mapper.
     */
    int getSize();

    /**
     * Returns the mapping as an array.
     *
     * @return Array of mapped integers.
     */
    int[] getMap();

}
