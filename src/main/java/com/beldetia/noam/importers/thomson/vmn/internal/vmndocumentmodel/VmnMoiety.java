/*
 * Mutable holder for one moiety: a first atom number and a minimum and maximum coefficient, all
 * ints that stay 0 until set. Nothing here checks that the minimum is at most the maximum.
 * VmnCoefficientsInGO collects instances, and the validator counts them against the declared
 * moiety total.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

public class VmnMoiety {
    private int firstAtomNumber;
    private int minimumCoefficient;
    private int maximumCoefficient;

    public int getFirstAtomNumber() {
        return firstAtomNumber;
    }

    public void setFirstAtomNumber(int firstAtomNumber) {
        this.firstAtomNumber = firstAtomNumber;
    }

    public int getMinimumCoefficient() {
        return minimumCoefficient;
    }

    public void setMinimumCoefficient(int minimumCoefficient) {
        this.minimumCoefficient = minimumCoefficient;
    }

    public int getMaximumCoefficient() {
        return maximumCoefficient;
    }

    public void setMaximumCoefficient(int maximumCoefficient) {
        this.maximumCoefficient = maximumCoefficient;
    }
}
