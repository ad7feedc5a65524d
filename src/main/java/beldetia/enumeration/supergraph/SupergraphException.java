package beldetia.enumeration.supergraph;

/**
 * Thrown when a Markush structure cannot be turned into a {@link Supergraph} or a supergraph hit
 * cannot be expanded.
 */
public class SupergraphException extends Exception {

    public SupergraphException(String message) {
        super(message);
    }
}
