/*
 * Stand-in for the MMFF94 force field (see MMFF94): its exception.
 */
package beldetia.marvin.modelling.mm.mmff94;

/**
 * Thrown when the force field cannot be set up for a molecule.
 */
public class MMFF94Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public MMFF94Exception(String message) {
        super(message);
    }
}
