package beldetia.marvin.sketch.swing.actions;

/**
 * Thrown when an operation needs a molecule but it is null or empty.
 */
public class MoleculeNullOrEmptyException extends Exception {

    private static final long serialVersionUID = 1L;

}
