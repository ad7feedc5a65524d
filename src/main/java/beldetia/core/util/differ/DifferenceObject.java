package beldetia.core.util.differ;

/**
 * A difference found between two objects.
 */
public interface DifferenceObject {

    /** @return the object of the first structure, may be null */
    Object getFirst();

    /** @return the object of the second structure, may be null */
    Object getSecond();

    /** @return the description of the difference */
    String getDescription();
}
