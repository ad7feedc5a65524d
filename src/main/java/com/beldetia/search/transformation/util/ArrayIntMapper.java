package com.beldetia.search.transformation.util;

/**
 * An {@link IntMapper} over an array; -1 entries stand for indices without an image.
 */
public class ArrayIntMapper implements IntMapper {

    private final int[] map;

    public ArrayIntMapper(int[] map) {
        this.map = map;
    }

    @Override
    public int map(int intIn) {
        if (intIn < 0 || intIn >= map.length) {
            throw new IllegalArgumentException("Index out of the mapper range: " + intIn);
        }
        return map[intIn];
    }

    @Override
    public int getSize() {
        return map.length;
    }

    @Override
    public int[] getMap() {
        return map.clone();
    }
}
