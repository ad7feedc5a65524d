package beldetia.marvin.sketch.swing.actions;

/**
 * Thrown when a search or another action needs a molecule and none is given, or the given one
 * has no atoms.
 */
public class MoleculeNullOrEmptyException extends Exception {

    private static final long serialVersionUID = 1L;

    public MoleculeNullOrEmptyException() {
        super("The molecule is null or empty.");
    }
}
