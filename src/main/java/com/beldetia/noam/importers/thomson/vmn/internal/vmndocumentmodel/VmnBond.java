/*
 * Mutable holder for one bond of an atom: the number of the bonded atom, a bond type code and a
 * stereochemistry code, all plain ints that stay 0 until set. The validator counts an atom's bonds
 * against that atom's declared connection count.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

public class VmnBond {
    private int bondedAtomNumber;
    private int bondType;
    private int stereoChemistry;

    public int getBondedAtomNumber() {
        return bondedAtomNumber;
    }

    public void setBondedAtomNumber(int bondedAtomNumber) {
        this.bondedAtomNumber = bondedAtomNumber;
    }

    public int getBondType() {
        return bondType;
    }

    public void setBondType(int bondType) {
        this.bondType = bondType;
    }

    public int getStereoChemistry() {
        return stereoChemistry;
    }

    public void setStereoChemistry(int stereoChemistry) {
        this.stereoChemistry = stereoChemistry;
    }
}
