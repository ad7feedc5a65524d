package com.beldetia.search.stereo;

/**
 * Stereo matching modes; the enhanced stereo match table picks its rule from these.
 */
public enum StereoSearchType {
    /**
     * Defined stereo elements will match to any stereo variant of the queried element (include each other and random
     * stereo)<br>
     * Undefined stereo elements will match to a random stereo<br>
     * Random stereo elements will only match to random stereo elements (ignore undefined query stereo elements)
     */
    SPECIFIC,
    /**
     * Ignore stereo centers/bonds in query, match to every corresponding elements (keep && filter tautomeric
     * alternatives for the duplets) and also to the tautomeric alternatives of a queried stereo group
     */
    IGNORED,
    /**
     * Strict stereo search required the internal stereo description to perfectly match to the queried stereo<br>
     * Undefined stereo elements will only match another undefined stereo element<br>
     * Random stereo elements will will only match another random stereo elements (ignore undefined query stereo<br>
     * elements) Invert type will exactly match an invert type counterpart (ignore undefined query stereo elements)
     */
    EXACT,
    /**
     * Match to non identical stereo isomers excluding mirroring structures of diastereomers. In other words match to
     * any enantiomer, but do not match to diasteromers and their enantiomers.<br>
     * Defined stereo elements will match to invert type or undefined stereo, but not to the original stereo<br>
     * Undefined and random stereo elements will match either to their stereo counterpart, or in case of undefined<br>
     * stereo to random stereo element.<br>
     * <br>
     * Always use this matching type, if there is no stereo in the query.
     */
    DIASTEREOMER,
    /**
     * Match exactly to the queried stereo and its enantiomers. Diastereomers will not be matched.<br>
     * Note, that matching of a structure to its mirrored stereo variant is true even if the stereo central layer of<br>
     * the queried structure has no stereo specification
     */
    ENANTIOMER
}
