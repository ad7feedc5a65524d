package beldetia.common.util;

/**
 * Three-valued logic: true, false or unknown.
 */
public enum TernaryBoolean {
    TRUE, FALSE, UNKNOWN;

    public static TernaryBoolean valueOf(boolean b) {
        return b ? TRUE : FALSE;
    }

    /**
     * Kleene negation: unknown stays unknown.
     */
    public static TernaryBoolean not(TernaryBoolean b) {
        return b == TRUE ? FALSE : b == FALSE ? TRUE : UNKNOWN;
    }

    /**
     * Kleene disjunction: true if either is true, false if both are false, otherwise unknown.
     */
    public static TernaryBoolean or(TernaryBoolean a, TernaryBoolean b) {
        if (a == TRUE || b == TRUE) {
            return TRUE;
        }
        return a == FALSE && b == FALSE ? FALSE : UNKNOWN;
    }

    public boolean isTrue() {
        return this == TRUE;
    }

    public boolean isFalse() {
        return this == FALSE;
    }

    /**
     * True unless the value is known to be false.
     */
    public boolean canBeTrue() {
        return this != FALSE;
    }
}
