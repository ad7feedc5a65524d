/*
 * Stand-in for the molecular dynamics engine (see MolecularDynamics): its exception.
 */
package beldetia.marvin.modelling.md;

/**
 * Thrown when a molecular dynamics simulation cannot be set up or run.
 */
public class MDException extends Exception {

    private static final long serialVersionUID = 1L;

    public MDException(String message) {
        super(message);
    }
}
