/*
 * Stand-in for the solubility prediction engine, which is not part of this code: the units its
 * results are read in.
 */
package com.beldetia.calculations.solubility;

/**
 * Units a solubility result can be read in.
 */
public enum SolubilityUnit {
    MOLPERL,
    MGPERML,
    LOGS
}
