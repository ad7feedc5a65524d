package beldetia.struc.builders;

/**
 * Thrown by the default builders when a requested change contradicts what the molecule already
 * holds, such as mixing atoms with and without coordinates.
 */
public class InconsistentMoleculeException extends RuntimeException {
    private static final long serialVersionUID = -1838123806937606447L;

    public InconsistentMoleculeException(String message) {
        super(message);
    }
}
