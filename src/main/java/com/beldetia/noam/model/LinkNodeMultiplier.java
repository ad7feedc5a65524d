package com.beldetia.noam.model;

/**
 * Repetition range of a link node atom, for example 1-3.
 */
public final class LinkNodeMultiplier {
    private final int min;
    private final int max;

    public LinkNodeMultiplier(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LinkNodeMultiplier that = (LinkNodeMultiplier) o;
        return min == that.min && max == that.max;
    }

    @Override
    public int hashCode() {
        return 31 * min + max;
    }
}
