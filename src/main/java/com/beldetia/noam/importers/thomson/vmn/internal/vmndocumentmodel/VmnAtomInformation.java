package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One atom entry of a group. Atoms are ordered by index, the position of the atom's first element
 * in the input, so a TreeMap keyed by them keeps input order.
 */
public class VmnAtomInformation implements Comparable<VmnAtomInformation> {
    private int index;
    private String atomType;
    private int charge;
    private int implicitHydrogenCount;
    private int xCoord;
    private int yCoord;
    /**
     * Declared connection count; it is not derived from bonds.
     */
    private int numberOfConnectionsToThisAtom;
    private List<VmnBond> bonds = new LinkedList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAtomType() {
        return atomType;
    }

    public void setAtomType(String atomType) {
        this.atomType = atomType;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getImplicitHydrogenCount() {
        return implicitHydrogenCount;
    }

    public void setImplicitHydrogenCount(int implicitHydrogenCount) {
        this.implicitHydrogenCount = implicitHydrogenCount;
    }

    public int getxCoord() {
        return xCoord;
    }

    public void setxCoord(int xCoord) {
        this.xCoord = xCoord;
    }

    public int getyCoord() {
        return yCoord;
    }

    public void setyCoord(int yCoord) {
        this.yCoord = yCoord;
    }

    public int getNumberOfConnectionsToThisAtom() {
        return numberOfConnectionsToThisAtom;
    }

    public void setNumberOfConnectionsToThisAtom(int numberOfConnectionsToThisAtom) {
        this.numberOfConnectionsToThisAtom = numberOfConnectionsToThisAtom;
    }

    /**
     * A fresh copy each call, so edits to it are lost; add through addBond.
     */
    public List<VmnBond> getBonds() {
        return new ArrayList<>(bonds);
    }

    public boolean addBond(VmnBond bond) {
        return bonds.add(bond);
    }

    @Override
    public int compareTo(VmnAtomInformation other) {
        return Integer.compare(index, other.index);
    }
}
