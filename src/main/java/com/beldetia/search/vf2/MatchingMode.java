package com.beldetia.search.vf2;

/**
 * Defines matching modes for those features that
 * can be ignored in a substructure search.
 * When set to IGNORED, the matching property will be ignored.
 */
public enum MatchingMode { SPECIFIC, EXACT, IGNORED }
