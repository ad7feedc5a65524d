package com.beldetia.noam.exporters.thomson.vmn.sections.fathersonrelations;

/**
 * One line of the Father-Son Table: links an atom of a father structure to an atom of a son structure.
 */
public final class FatherSonTableEntry {

    /**
     * All indices here are 1-based as built by the section builder: structure 0 is the scaffold,
     * R-definitions are numbered by sorted name.
     */
    private int sonIndex;

    private int sonAtomIndex;

    private int fatherIndex;

    private int fatherAtomIndex;

    /**
     * Parameter order differs from field declaration order: father index, son index, father atom,
     * son atom.
     */
    FatherSonTableEntry(int fatherIndex, int sonIndex, int fatherAtomIndex, int sonAtomIndex) {
        this.fatherIndex = fatherIndex;
        this.sonIndex = sonIndex;

        this.fatherAtomIndex = fatherAtomIndex;
        this.sonAtomIndex = sonAtomIndex;
    }

    public int getSonIndex() {
        return sonIndex;
    }

    public int getSonAtomIndex() {
        return sonAtomIndex;
    }

    public int getFatherIndex() {
        return fatherIndex;
    }

    public int getFatherAtomIndex() {
        return fatherAtomIndex;
    }
}
