package com.beldetia.noam.model.atomquery;

/**
 * Atom list type
 */
public enum AtomListType {

    /**
     * Any of
     */
    ANY_OF,

    /**
     * None of
     */
    NONE_OF,

}
