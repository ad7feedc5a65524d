package beldetia.struc;

/**
 * Types of S-groups.
 *
 * <p>The declaration order is fixed: the ordinal of each constant is the integer type code
 * returned by {@link Sgroup#getType()} (the copolymer kinds report the code of COPOLYMER), stored by serializers and used as an index into
 * {@link #values()}.</p>
 */
public enum SgroupType {
    /** Superatom (abbreviation), code 0. */
    SUPERATOM,
    /** Multiple group, code 1. */
    MULTIPLE,
    /** Structural repeating unit, code 2. */
    SRU,
    /** Monomer, code 3. */
    MONOMER,
    /** Mer, code 4. */
    MER,
    /** Copolymer, code 5. */
    COPOLYMER,
    /** Crosslink, code 6. */
    CROSSLINK,
    /** Modification, code 7. */
    MODIFICATION,
    /** Mixture (unordered), code 8. */
    MIXTURE,
    /** Formulation (ordered mixture), code 9. */
    FORMULATION,
    /** Data group, code 10. */
    DATA,
    /** Any polymer, code 11. */
    ANY,
    /** Generic group, code 12. */
    GENERIC,
    /** Component, code 13. */
    COMPONENT,
    /** Multicenter group, code 14. */
    MULTICENTER,
    /** Graft, code 15. */
    GRAFT,
    /** Amino acid, code 16. */
    AMINOACID,
    /** Random copolymer, code 17. */
    COPOLYMER_RAN,
    /** Block copolymer, code 18. */
    COPOLYMER_BLK,
    /** Alternating copolymer, code 19. */
    COPOLYMER_ALT
}
