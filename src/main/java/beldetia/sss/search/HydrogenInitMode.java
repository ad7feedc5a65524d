package beldetia.sss.search;

/**
 * Which explicit hydrogens a searcher keeps as atoms when it prepares a molecule.
 */
public enum HydrogenInitMode {
    /** every explicit hydrogen is kept */
    INITMODE_ALL,
    /** only special hydrogens (isotopes, charged, radicals, bridging) are kept */
    INITMODE_SPECIAL_HYDROGENS_ONLY
}
