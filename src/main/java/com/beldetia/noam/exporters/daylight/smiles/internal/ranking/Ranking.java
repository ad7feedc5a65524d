package com.beldetia.noam.exporters.daylight.smiles.internal.ranking;

import com.beldetia.noam.model.Atom;

import java.util.List;

/**
 * Generic interface of atom ranking algorithms
 */
public interface Ranking {

    /**
     * Returns the molecule's atoms in the order configured by the ranking algorithm
     *
     * @return an ordered list of the molecule's atoms
     */
    List<Atom> getAtomsInRankedOrder();

}
