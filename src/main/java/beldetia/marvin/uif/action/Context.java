package beldetia.marvin.uif.action;

import beldetia.marvin.uif.util.PublicCloneable;

import java.util.Collection;

/**
 * The objects an action works on, for example what was under the mouse when a popup opened,
 * looked up by type.
 */
public interface Context extends PublicCloneable<Context> {

    /**
     * @return the first object bound as the given type, or null
     */
    <E> E lookup(Class<E> clazz);

    /**
     * @return every object bound as the given type, in binding order
     */
    <E> Collection<E> lookupAll(Class<E> clazz);
}
