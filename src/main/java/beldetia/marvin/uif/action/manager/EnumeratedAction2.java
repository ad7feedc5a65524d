package beldetia.marvin.uif.action.manager;

/**
 * An action that stands for one constant of an enum. A stub registered with an enum ID selects
 * the constant of that name (see {@link EnumHelper}) on the created action.
 *
 * @param <E> the enum type
 */
public interface EnumeratedAction2<E extends Enum<E>> {

    /**
     * @return the enum class whose constants this action can take
     */
    Class<E> getType();

    /**
     * Selects the constant this action stands for.
     */
    void setValue(E value);
}
