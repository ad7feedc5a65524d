/*
 * Keeps an ordered list of (class, value) bindings. Lookups scan the list in binding order and
 * match an entry when the requested type is assignable from the class it was bound under, not from
 * the value's own class. bind(Object) binds under the value's runtime class, and clone copies the
 * list so later binds on either copy stay separate.
 */
package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple implementation of the {@link Context} interface, that allows to bind
 * arbitrary object references. Objects can be added with the {@link #bind(Class, Object)}
 * and {@link #bind(Object)} methods. The values can be retreived using the  {@link #lookup(Class)},
 * and {@link #lookupAll(Class)} methods.
 */
public class SimpleContext implements Context  {
    /**
     * One instance, shared by every caller of emptyContext.
     */
    private static final Context EMPTY_CONTEXT =
		new SimpleContext(Collections.emptySet());

    private LinkedList<Entry> content = new LinkedList<Entry>();

    public SimpleContext(Collection<?> content) {
        this();
        for (Object object : content) {
            bind(object);
        }
    }

    public SimpleContext() {
    }

    public static Context emptyContext() {
        return EMPTY_CONTEXT;
    }

    public void bind(Object value) {
        // A null value throws NullPointerException here; bind(Class, Object) accepts one.
        bind(value.getClass(), value);
    }

    public void bind(Class<?> iface, Object value) {
        content.add(new Entry(iface, value));
    }

    public <E> E lookup(Class<E> clazz) {
        for (Entry entry : content) {
            // Returns the earliest match: with a String bound first and then a StringBuilder,
            // lookup(CharSequence.class) gives the String.
            if (entry.isInstanceOf(clazz)) {
                return clazz.cast(entry.getValue());
            }
        }
        return null;
    }

    public <E> Collection<E> lookupAll(Class<E> clazz) {
        List<E> result = new ArrayList<E>();
        for (Entry o : content) {
            if (o.isInstanceOf(clazz)) {
                result.add(clazz.cast(o.getValue()));
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SimpleContext)) return false;
        // Entry does not override equals, so two lists match only when they hold the same Entry
        // objects, as an original and its clone do.
        return content.equals(((SimpleContext)obj).content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

	// covariant return type
	@Override
	public Context clone() {
        SimpleContext result = null;
        try {
            result = (SimpleContext)super.clone();
        } catch (CloneNotSupportedException ignored) {
            // Returns null when cloning is not supported for this instance.
            return null;
        }
        // The Entry objects themselves are shared; only the list is new.
        result.content = new LinkedList<>(content);
        return result;
    }

    private static class Entry {
        private final Class<?> clazz;
        private final Object value;

        Entry(Class<?> clazz, Object value) {
            this.clazz = clazz;
            this.value = value;
        }

        public boolean isInstanceOf(Class<?> c) {
            return c.isAssignableFrom(clazz);
        }

        public Object getValue() {
            return value;
        }
    }

}
