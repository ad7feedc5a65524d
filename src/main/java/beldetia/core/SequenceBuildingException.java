package beldetia.core;

/**
 * Thrown when a residue cannot be joined to a sequence being built.
 */
public class SequenceBuildingException extends RuntimeException {
    private static final long serialVersionUID = 4415026938214452214L;

    public SequenceBuildingException(String message, Throwable cause) {
        super(message, cause);
    }
}
