package com.beldetia.noam.model;

/**
 * A sub-structure nested in a parent structure, with a root molecule.
 */
public interface Group extends Structure, ModelElement {
    Structure getParent();
    // isn't modified, read only
    Molecule getRoot();
}
