/*
 * Mutable record of one father–son link, made of four ints: the son's number, the connected atom
 * within the son, the father's number, and the connected atom within the father. All four stay 0
 * until set, so an unset field cannot be told apart from a real 0. Instances are gathered in
 * VmnFatherSonConnectionTable.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

public class VmnFatherSonConnection {
    private int numberOfSon;
    private int numberOfConnectedAtomInSon;
    private int numberOfFather;
    private int numberOfConnectedAtomInFather;

    public int getNumberOfSon() {
        return numberOfSon;
    }

    public void setNumberOfSon(int numberOfSon) {
        this.numberOfSon = numberOfSon;
    }

    public int getNumberOfConnectedAtomInSon() {
        return numberOfConnectedAtomInSon;
    }

    public void setNumberOfConnectedAtomInSon(int numberOfConnectedAtomInSon) {
        this.numberOfConnectedAtomInSon = numberOfConnectedAtomInSon;
    }

    public int getNumberOfFather() {
        return numberOfFather;
    }

    public void setNumberOfFather(int numberOfFather) {
        this.numberOfFather = numberOfFather;
    }

    public int getNumberOfConnectedAtomInFather() {
        return numberOfConnectedAtomInFather;
    }

    public void setNumberOfConnectedAtomInFather(int numberOfConnectedAtomInFather) {
        this.numberOfConnectedAtomInFather = numberOfConnectedAtomInFather;
    }
}
