package beldetia.marvin.uif.action.manager;

/**
 * An action that stands for one value out of a fixed array of values. A stub registered with an
 * index selects the value at that index on the created action.
 *
 * @param <E> the value type
 */
public interface EnumeratedAction<E> {

    /**
     * @return every value this action can take, in index order
     */
    E[] getValues();

    /**
     * Selects the value this action stands for.
     */
    void setValue(E value);
}
