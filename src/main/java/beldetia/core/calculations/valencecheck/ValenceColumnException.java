package beldetia.core.calculations.valencecheck;

/**
 * Thrown when a periodic table column specific valence rule is called for an
 * atom of another column.
 */
class ValenceColumnException extends Exception {
    private static final long serialVersionUID = 1L;

    ValenceColumnException(String message) {
        super(message);
    }
}
