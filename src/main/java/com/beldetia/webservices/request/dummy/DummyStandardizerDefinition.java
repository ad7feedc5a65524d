package com.beldetia.webservices.request.dummy;

/**
 * Various molecule standardizer suit definitions.
 *
 */
public enum DummyStandardizerDefinition {
    /** Aromatizes the molecules, according to their kekule structures. */
    aromatize,
    /** Converts aromatic molecules to kekule (dearomatic) representation. */
    dearomatize;
}
