package com.beldetia.search.transformation.util;

import com.beldetia.search.transformation.AtomIndexMapper;

/**
 * Index mapper of a transformation that keeps every atom at its index.
 */
public class IdentityAtomIndexMapper implements AtomIndexMapper {

    private final IntMapper identity;

    /**
     * @param size the number of atoms
     */
    public IdentityAtomIndexMapper(int size) {
        int[] map = new int[size];
        for (int i = 0; i < size; i++) {
            map[i] = i;
        }
        this.identity = new ArrayIntMapper(map);
    }

    @Override
    public IntMapper getOldToNew() {
        return identity;
    }

    @Override
    public IntMapper getNewToOld() {
        return identity;
    }
}
