/*
 * Says whether a molecule's chirality marks are absolute or unknown.
 */
package com.beldetia.noam.model;

public enum ChiralityInterpretation {
    ABSOLUTE,
    UNKNOWN,
}
