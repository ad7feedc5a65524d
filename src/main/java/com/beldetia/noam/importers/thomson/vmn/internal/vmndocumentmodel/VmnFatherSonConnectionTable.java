/*
 * Keeps the declared father–son connection total apart from the connections actually added. The
 * validator logs a warning when they differ.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VmnFatherSonConnectionTable {
    private int numberOfFatherSonConnections;
    private List<VmnFatherSonConnection> fatherSonConnections = new LinkedList<>();

    public int getNumberOfFatherSonConnections() {
        return numberOfFatherSonConnections;
    }

    public void setNumberOfFatherSonConnections(int numberOfFatherSonConnections) {
        this.numberOfFatherSonConnections = numberOfFatherSonConnections;
    }

    /**
     * Copies the stored list on each call; adding to the returned list does not change this table.
     */
    public List<VmnFatherSonConnection> getFatherSonConnections() {
        return new ArrayList<>(fatherSonConnections);
    }

    public boolean addFatherSonConnection(VmnFatherSonConnection fatherSonConnection) {
        return fatherSonConnections.add(fatherSonConnection);
    }
}
