/*
 * One group of the connection table: a stored group number, a declared atom count, and the atoms
 * added in order. The validator compares the size of the atom list with the declared count and
 * then checks each atom's bonds.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VmnGroupInformation {
    /**
     * Set from the input and kept apart from the group's position in the table's list; validator
     * messages use the list position.
     */
    private int groupNumber;
    private int numberOfAtomsInGroup;
    private List<VmnAtomInformation> atomInfos = new LinkedList<>();

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public int getNumberOfAtomsInGroup() {
        return numberOfAtomsInGroup;
    }

    public void setNumberOfAtomsInGroup(int numberOfAtomsInGroup) {
        this.numberOfAtomsInGroup = numberOfAtomsInGroup;
    }

    /**
     * Returns a copy, so atoms can be added only through addAtomInfo.
     */
    public List<VmnAtomInformation> getAtomInfos() {
        return new ArrayList<>(atomInfos);
    }

    public boolean addAtomInfo(VmnAtomInformation atomInfo) {
        return atomInfos.add(atomInfo);
    }
}
