package com.beldetia.mapper;

import beldetia.struc.RxnMolecule;

/**
 * Maps the atoms of a reaction: corresponding reactant and product atoms get the same atom map
 * number.
 */
public interface Mapper {

    /**
     * Which atoms get map numbers.
     */
    enum MappingStyle {
        /** every reactant and product atom is mapped; atoms without counterpart get numbers of their own */
        COMPLETE,
        /** only atoms that have a counterpart on the other side are mapped */
        MATCHING,
        /** only corresponding atoms whose bonds or properties change in the reaction are mapped */
        CHANGING
    }

    /**
     * Maps the reaction.
     *
     * @param reaction the reaction to map
     * @return true if the reaction was mapped
     */
    boolean map(RxnMolecule reaction);
}
