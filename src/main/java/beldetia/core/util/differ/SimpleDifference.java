package beldetia.core.util.differ;

/**
 * A difference given by the two differing objects and a description.
 */
public class SimpleDifference implements DifferenceObject {

    private final Object first;
    private final Object second;
    private final String description;

    public SimpleDifference(Object first, Object second, String description) {
        this.first = first;
        this.second = second;
        this.description = description;
    }

    @Override
    public Object getFirst() {
        return first;
    }

    @Override
    public Object getSecond() {
        return second;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
