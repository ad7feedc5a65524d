/*
 * Lists the kinds of atom an Atom can report through getNature.
 */
package com.beldetia.noam.model;

public enum AtomNature {

    NATURAL,
    R_ATOM,
    QUERY,
    ATTACHMENT_POINT,
    PSEUDO,
    LIST,
    HOMOLOGY_GROUP,
    POLYMER,
    ;
}
