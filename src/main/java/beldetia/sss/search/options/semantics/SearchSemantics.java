package beldetia.sss.search.options.semantics;

/**
 * Format dependent details of query interpretation.
 */
public interface SearchSemantics {

    /** Whether a NOT atom list also excludes hydrogen implicitly. */
    boolean notListContainsHImplicitly();

    /** Whether a query hydrogen count property is compared with equality (otherwise at least). */
    boolean isHPropCompareWithEquals();

    /** Whether an any-atom query matches special hydrogens (isotopes, charged). */
    boolean canAnyMatchToSpecialH();
}
