package com.beldetia.noam.exporters.thomson.vmn.sections.moieties;

/**
 * Represents one line appearing in the Moiety Table.
 */
public class MoietyTableEntry {
    /**
     * All four values are written as given; nothing checks that min does not exceed max.
     */
    private int moiety = 0;
    private int firstAtomIndex = 0;
    private int min = 0;
    private int max = 0;

    /**
     * Sets all properties as they should be in the resulting file.
     * @param moiety
     * @param firstAtomIndex
     * @param min
     * @param max
     */
    public MoietyTableEntry(int moiety, int firstAtomIndex, int min, int max) {
        this.moiety = moiety;
        this.firstAtomIndex = firstAtomIndex;
        this.min = min;
        this.max = max;
    }

    public int getMoiety() {
        return moiety;
    }

    public int getFirstAtomIndex() {
        return firstAtomIndex;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
