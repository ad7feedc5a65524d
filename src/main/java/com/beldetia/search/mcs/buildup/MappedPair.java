package com.beldetia.search.mcs.buildup;

/**
 * Mapping between query and target bonds.
 *
 * @param first query bond index
 * @param second target bond index
 */
record MappedPair(int first, int second) {}
