/*
 * A node of the parsed CDX tree. Each node carries an int type code, an int id and a property map,
 * and links to its parent, its first child and its previous and next siblings. The iterator and
 * the find methods walk children from firstChild along next links and stop at null or at a sibling
 * of type 0. dump follows the same links until it reaches null. String property keys are trimmed
 * and lowercased on every set and lookup, and the typed getters parse the stored value's string
 * form.
 */
package beldetia.marvin.io.formats.cdx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Binary chemical data object
 * 
 */
public class CDXObject implements Iterable<CDXObject> {

    private CDXObject prev = null;
    private CDXObject next = null;
    private CDXObject firstChild = null;
    /**
     * Only setFirstChild sets this to true, even when the child it is given is null, and nothing
     * shown resets it.
     */
    private boolean hasChild = false;
    private CDXObject parent = null;
    private int type;
    
    private final Map<Object, Object> prop;
    /**
     * Starts at -1 until ID(int) or setID assigns a value.
     */
    private int id;


    public CDXObject() {
        type = 0x0;
        prop = new HashMap<>();
        id = -1;
    }

    public CDXObject(final int type) {
        this.type = type;
        prop = new HashMap<>();
        id = -1;
    }

    public String ID() {
        return Integer.toString(id);
    }

    public void ID(final int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setID(final int id) {
        ID(id);
    }

    public CDXObject Next() {
        return next;
    }

    public CDXObject Prev() {
        return prev;
    }

    public void setNext(final CDXObject next) {
        this.next = next;
    }

    public void setPrev(final CDXObject prev) {
        this.prev = prev;
    }

    public void setFirstChild(final CDXObject child) {
        hasChild = true;
        firstChild = child;
    }

    public CDXObject firstChild() {
        return firstChild;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public CDXObject Parent() {
        return parent;
    }

    public void setParent(final CDXObject p) {
        parent = p;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int Type() {
        return type;
    }

    /**
     * Checks all direct children first, then searches each child's subtree in order. A match
     * directly under this node therefore wins over deeper ones, and the node itself is never
     * compared.
     */
    CDXObject deepFind(final int id) {

        CDXObject node = find(id);
        if (node != null) {
            return node;
        } else {
            for (CDXObject child : this) {
                CDXObject res = child.deepFind(id);
                if (res != null) {
                    return res;
                }
            }
        }
        return null;
    }

    CDXObject find(final int id) {
        for (CDXObject child : this) {
            if (child.id == id) {
                return child;
            }
        }
        return null;
    }

    @Override
    public Iterator<CDXObject> iterator() {
        // Iteration stops at the first sibling of type 0 as well as at null, so any children after
        // that node are not seen by for-each loops, find or getPage.
        return new Iterator<CDXObject>() {
            private CDXObject next = firstChild;

            @Override
            public boolean hasNext() {
                return next != null && next.Type() != 0x0000;
            }

            @Override
            public CDXObject next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("No more child");
                }
                CDXObject actual = next;
                next = next.Next();
                return actual;
            }
        };
    }

    /**
     * Climbs the parent links; a node with no parent is its own root.
     */
    public CDXObject getRoot() {
        // this is CDXML or temporary 'top' if type is unknown
        CDXObject root = Parent();
        if (root == null) {
            return this;
        }

        while (root.parent != null) {
            root = root.parent;
        }

        return root;
    }

    /**
     * Examines only the root's direct children and returns null if none of them has the page type.
     */
    public CDXObject getPage() {
        CDXObject root = getRoot();
        for (CDXObject o : root) {
            if (o.Type() == CDXConstants.page) {
                return o;
            }
        }
        return null;
    }

    /**
     * Expects both a previous and a next sibling. Only the neighbours' links change, so this
     * node's own links, its parent and the parent's firstChild stay as they were.
     */
    void removeFromTree() {
        CDXObject next = Next();
        CDXObject previous = Prev();
        previous.setNext(next);
        next.setPrev(previous);
    }

    public Object Prop(final Object p) {
        return Property(p);
    }

    public Object getProperty(final Object p) {
        if (hasProp(p)) {
            return Property(p);
        }
        return null;
    }

    /**
     * Splits on single spaces, so "1 2 3" gives {1, 2, 3}. The key must be present and hold a
     * String, and unlike the float variant the value is not trimmed first.
     */
    public int[] getPropertyAsIntArray(final Object p) {
        String property = (String)getProperty(p);
        final String[] tokens = property.split(" ");
        final int[] intS = new int[tokens.length];

        int i = 0;
        for (final String token : tokens) {
            intS[i++] = Integer.parseInt(token);
        }
        return intS;
    }

    /**
     * Returns -1 for an absent key instead of parsing. A present value is trimmed first, so " 12 "
     * reads as 12.
     */
    public int getPropertyAsInt(final Object p) {
        String propertyAsString = getPropertyAsString(p);
        return propertyAsString == null ? -1 : Integer.parseInt(propertyAsString);
    }

    public String getPropertyAsString(final Object p) {
        Object value = getProperty(p);
        return value == null ? null : value.toString().trim();
    }

    public float getPropertyAsFloat(final Object p) {
        String propertyAsString = getPropertyAsString(p);
        return Float.parseFloat(propertyAsString);
    }

    public float[] getPropertyAsFloatArray(final Object p) {
        String property = getPropertyAsString(p);
        final String[] tokens = property.split(" ");
        final float[] floatS = new float[tokens.length];

        int i = 0;
        for (final String token : tokens) {
            floatS[i++] = Float.parseFloat(token);
        }
        return floatS;
    }

    /**
     * String keys are normalised the same way as in setProperty; keys of any other type must match
     * the stored key exactly.
     */
    public Object Property(final Object p) {
        if (p instanceof String) {
            final String s = (String) p;
            if (prop.containsKey(s.trim().toLowerCase())) {
                return prop.get(s.trim().toLowerCase());
            }
            return null;
        } else if (prop.containsKey(p)) {
            return prop.get(p);
        } else {
            return null;
        }
    }

    public boolean hasProp(final Object p) {
        if (p instanceof String) {
            final String s = (String) p;
            return prop.containsKey(s.trim().toLowerCase());
        } else {
            return prop.containsKey(p);
        }
    }

    public void setProperty(final Object prop, final Object value) {
        if (prop instanceof String) {
            final String s = (String) prop;
            this.prop.put(s.trim().toLowerCase(), value);
        } else {
            this.prop.put(prop, value);
        }
    }

    /**
     * Joins the values with no separator, so "ab" followed by "cd" gives "abcd". The existing
     * value must be a String.
     */
    public void appendProperty(final Object prop, final String value) {
        if (hasProp(prop)) {
            String p = (String) getProperty(prop);
            setProperty(prop, p + value);
        } else {
            setProperty(prop, value);
        }
    }

    /**
     * With a parent, the type is printed in hex together with the id. Without one, the type is
     * printed in decimal and the id is left out, so a root of type 0x8000 prints as 32768.
     */
    @Override
    public String toString() {
        String s = "";
        if (parent != null) {
            s += "Type: " + Integer.toHexString(type) + " Id: " + id + " Parent: "
                    + Integer.toHexString(parent.type) + "\n";
        } else {
            s += "Type: " + type + " Parent: null\n";
        }
        Set<Object> k = prop.keySet();
        Object[] keys = k.toArray();
        for (int i = 0; i < prop.size(); i++) {
            s += keys[i] + ": " + prop.get(keys[i]) + " ";
        }
        s += "\n";
        return s;
    }

    public static String dump(CDXObject o) {
        StringBuilder sb = new StringBuilder();
        dump(o, sb);
        return sb.toString();
    }

    /**
     * Pre-order traversal: the node first, then each child subtree in sibling order. Unlike the
     * iterator, it does not stop at type-0 siblings.
     */
    private static void dump(CDXObject o, StringBuilder sb) {
        sb.append(o.toString());
        if (o.hasChild()) {
            for (CDXObject c = o.firstChild(); c != null; c = c.Next()) {
                dump(c, sb);
            }
        }
    }
}
