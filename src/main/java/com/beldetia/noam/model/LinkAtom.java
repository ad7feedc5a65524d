/*
 * Holds a link-atom description as three mutable ints: two substituent indexes and a repetition
 * count. Each int starts at 0. Value equality and hashing are based on exactly these three ints.
 */
package com.beldetia.noam.model;

public class LinkAtom {

    private int substituentAIndex;
    private int substituentBIndex;

    private int repetition;

    public int getSubstituentAIndex() {
        return substituentAIndex;
    }

    public void setSubstituentAIndex(int substituentAIndex) {
        this.substituentAIndex = substituentAIndex;
    }

    public int getSubstituentBIndex() {
        return substituentBIndex;
    }

    public void setSubstituentBIndex(int substituentBIndex) {
        this.substituentBIndex = substituentBIndex;
    }

    public int getRepetition() {
        return repetition;
    }

    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    @Override
    public int hashCode() {
        // Weights the fields by distinct primes. For example, A=1, B=2 and repetition=3 give
        // 5+14+33=52. Objects that are equal always hash the same, because both methods use the
        // same three fields.
        return substituentAIndex * 5
            + substituentBIndex * 7
            + repetition * 11;
    }

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof LinkAtom)) return false;
        LinkAtom other = (LinkAtom)obj;
        return ((other.repetition == repetition)
             && (other.substituentAIndex == substituentAIndex)
             && (other.substituentBIndex == substituentBIndex));
    }

    /**
     * Prints, for example, "LinkNode(1, 2): 3" for A=1, B=2 and repetition=3.
     */
    @Override
    public String toString() {
        return "LinkNode(" + substituentAIndex + ", " + substituentBIndex + "): " + repetition;
    }
}
