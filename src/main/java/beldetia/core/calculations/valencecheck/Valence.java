package beldetia.core.calculations.valencecheck;

/**
 * Result of a valence calculation for one atom: either an exact free valence
 * electron count (the number of implicit hydrogens the atom can take, negative
 * when the atom has more bonds than allowed), an ambiguous valence (no default
 * valence state is known, e.g. transition metals) or a valence error.
 */
public final class Valence {

    /**
     * Kind of the calculated valence.
     */
    public enum ValenceType {
        /** The free valence electron count is known. */
        EXACT,
        /** The valence state is not determined by the default valence rules. */
        AMBIGUOUS,
        /** The atom is in a valence state that is not allowed. */
        LOCAL_ERROR
    }

    private static final Valence AMBIGUOUS = new Valence(ValenceType.AMBIGUOUS, 0);
    private static final Valence ERROR = new Valence(ValenceType.LOCAL_ERROR, 0);

    private final ValenceType type;
    private final int freeValenceElectronCount;

    private Valence(ValenceType type, int freeValenceElectronCount) {
        this.type = type;
        this.freeValenceElectronCount = freeValenceElectronCount;
    }

    /**
     * Creates an exact valence.
     * @param freeValenceElectronCount number of free valence electrons
     *        (implicit hydrogens to add)
     * @return the valence
     */
    public static Valence createExactValence(int freeValenceElectronCount) {
        return new Valence(ValenceType.EXACT, freeValenceElectronCount);
    }

    /**
     * @return an ambiguous valence
     */
    public static Valence createAmbiguousValence() {
        return AMBIGUOUS;
    }

    /**
     * @return a valence error
     */
    public static Valence createValenceError() {
        return ERROR;
    }

    public ValenceType getType() {
        return type;
    }

    /**
     * @return the free valence electron count; meaningful only for exact valences
     */
    public int getFreeValenceElectronCount() {
        return freeValenceElectronCount;
    }

    public boolean isExact() {
        return type == ValenceType.EXACT;
    }

    public boolean isAmbiguous() {
        return type == ValenceType.AMBIGUOUS;
    }

    public boolean isError() {
        return type == ValenceType.LOCAL_ERROR;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Valence v && v.type == type && v.freeValenceElectronCount == freeValenceElectronCount;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + freeValenceElectronCount;
    }

    @Override
    public String toString() {
        return type == ValenceType.EXACT ? "EXACT(" + freeValenceElectronCount + ")" : type.name();
    }
}
