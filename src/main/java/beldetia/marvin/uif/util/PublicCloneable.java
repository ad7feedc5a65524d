package beldetia.marvin.uif.util;

/**
 * A {@link Cloneable} whose clone method is public and typed.
 *
 * @param <T> the type of the clone
 */
public interface PublicCloneable<T> extends Cloneable {

    T clone();
}
