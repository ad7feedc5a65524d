/*
 * Stand-in for the molecular dynamics engine (see MD): its exception.
 */
package beldetia.marvin.modelling.newmd;

/**
 * Thrown when a molecular dynamics run cannot be set up.
 */
public class MDException extends Exception {

    private static final long serialVersionUID = 1L;

    public MDException(String message) {
        super(message);
    }
}
