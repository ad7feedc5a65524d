/*
 * Keeps the declared moiety total apart from the moieties actually added through addMoiety.
 * getMoieties returns a new copy on each call, and the validator compares its size with the
 * declared total.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VmnCoefficientsInGO {

    private int numberOfMoietiesInGO;
    private List<VmnMoiety> moieties = new LinkedList<>();

    public int getNumberOfMoietiesInGO() {
        return numberOfMoietiesInGO;
    }

    public void setNumberOfMoietiesInGO(int numberOfMoietiesInGO) {
        this.numberOfMoietiesInGO = numberOfMoietiesInGO;
    }

    public List<VmnMoiety> getMoieties() {
        return new ArrayList<>(moieties);
    }

    public boolean addMoiety(VmnMoiety moiety) {
        return moieties.add(moiety);
    }
}
