package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**@cxclass
 * MHashProp is a composite property implemented as a HashMap.
 * It contains a set of properties indexed by arbitrary strings.<br>
 *
 * A MHashProp structure supports the use of any kind of property
 * including composite (MCollectionProp) properties.
 * Thus the MProp objects contained in this one may be other
 * MHashProps or MListProps also.
 */
@PublicApi
public class MHashProp extends MCollectionProp {

    private static final long serialVersionUID = 5457649877894058447L;

    /**
     * propKeys keeps insertion order and the original case of each key, while propHash is keyed by
     * the lower-cased key; both must always hold the same key set.
     */
    private transient ArrayList<String> propKeys;
    private transient HashMap<String,MProp> propHash;
    public MHashProp() {
	propKeys = new ArrayList<String>();
	propHash = new HashMap<String,MProp>();
    }
    /**
     * Deep copy: values found in xprops are shared rather than cloned, nested collections are
     * copied recursively with the same xprops, and null values stay null.
     */
    protected MHashProp(MHashProp other, Set xprops) {
	// The key list is copied as is, so the original case and order of the keys carry over to the
	// copy.
	propKeys = (ArrayList<String>)other.propKeys.clone();
	propHash = new HashMap<String,MProp>();
	for (int i = 0; i < other.size(); i++) {
	    String key = other.getKey(i);
	    MProp p = other.get(i);
	    if (p != null) {
		if (xprops == null || !xprops.contains(p)) {
		    if (p instanceof MCollectionProp) {
			p = ((MCollectionProp)p).cloneCollectionProp(xprops);
		    } else {
			p = p.cloneProp();
		    }
		}
	    }
	    // Lower-casing matches the rule in put and get, so lookups on the copy find the same
	    // entries.
	    propHash.put(key.toLowerCase(), p);
	}
    }
    @Override
    public int getPropArraySize() {
	return propKeys.size();
    }

    /**
     * @deprecated Use MPropHandlerIface to do Mprop format conversions
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
	public String convertToString(String fmt, int flags) {
		return MPropHandlerIface.instanceOrNull().convertToString(this, fmt, flags);
    }
    @Override
    public Object getPropValue() {
	// The live map is returned, keyed by lower-cased strings; changing it directly leaves propKeys
	// out of step.
	return propHash;
    }

    /**@cxfunction
     * Gets the Java HashMap containing the indices (Strings) and the properties.
     * This is needed for traversing all the properties in the MCollectionProp.
     * @return a Map of Strings and properties.
     */
    public final Map<String,MProp> getMap() {
	return propHash;
    }

    /**@cxfunction
     * Returns the number of properties in the map.
     * @return the number of properties in the map
     */
    public final int size() {
	return propKeys.size();
    }

    /**@cxfunction
     * Returns the i-th key in the map.
     * @param i indicated the key
     * @return the i-th key in the map
     */
    public final String getKey(int i) {
	return propKeys.get(i);
    }

    /**@cxfunction
     * Returns the i-th property in the map.
     * @param i indicated the property
     * @return the i-th property in the map
     */
    public final MProp get(int i) {
	String key = propKeys.get(i);
	return get(key);
    }

    /**@cxfunction
     * Returns the property corresponding to the key in the map.
     * @param key indicated the property
     * @return the property corresponding to the key in the map
     */
    public final MProp get(String key) {
	// Lookup ignores case, because every stored key is lower-cased; a null key throws
	// NullPointerException.
	return propHash.get(key.toLowerCase());
    }

    /**@cxconstructor
     * Sets the property in the map with the corresponding key.
     * If the given property is null the property is removed.
     * @param key the property key
     * @param v the property we wish to set
     */
    public final void put(String key, MProp v) {
	// The size before the change shows whether the key was already present, which decides whether
	// propKeys must change.
	int n = propHash.size();
	if (v == null) {
	    propHash.remove(key.toLowerCase());
	    // Only when an entry was really removed is the first key matching regardless of case
	    // dropped, so the two collections stay in step.
	    if (propHash.size() != n) {
		// had this key
		for (int i = 0; i < propKeys.size(); i++) {
		    String s = propKeys.get(i);
		    if (s.equalsIgnoreCase(key)) {
			propKeys.remove(i);
			break;
		    }
		}
	    }
	} else {
	    // Replacing an existing key keeps its first spelling and position in propKeys; only a new
	    // key is appended.
	    propHash.put(key.toLowerCase(), v);
	    if (propHash.size() != n) { // put changes the size()
		propKeys.add(key);
	    }
	}
    }
    @Override
    public Iterator unorderedIterator() {
      // Iterates map entries in hash order with lower-cased keys, not in insertion order.
      return propHash.entrySet().iterator();
    }
    @Override
    public void replace(MProp oldp, MProp newp) {
	for (int i = 0; i < size();  i++) {
	    String key = getKey(i);
	    MProp p = get(i);
	    // Matching is by identity, not equals; nested collections are searched recursively.
	    if (p == oldp) {
		if (newp != null) {
		    propHash.put(key.toLowerCase(), newp);
		} else {
		    propKeys.remove(i);
		    propHash.remove(key.toLowerCase());
		    // Step back so that the entry shifted into slot i after the removal is not skipped.
		    i--;
		}
	    } else if (p instanceof MCollectionProp) {
		((MCollectionProp)p).replace(oldp, newp);
	    }
	}
    }
    @Override
    public String getPropType() {
        return "MHashProp";
    }
    @Override
    public final MCollectionProp cloneCollectionProp(Set xprops) {
	return new MHashProp(this, xprops);
    }
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	// The stream holds a count followed by key and value pairs in insertion order, as written by
	// writeObject; keys keep their original case.
	int n = in.readInt();
	propKeys = new ArrayList<String>();
	propHash = new HashMap<String,MProp>();
	for (int i = 0; i < n; i++) {
	    String key = in.readUTF();
	    MProp p = (MProp)in.readObject();
	    propKeys.add(key);
	    propHash.put(key.toLowerCase(), p);
	}
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
	int n = size();
	out.writeInt(n);
	for (int i = 0; i < n; i++) {
	    String key = getKey(i);
	    MProp p = get(i);
	    out.writeUTF(key);
	    out.writeObject(p);
	}
    }
    @Override
    public boolean equals(Object o) {
	if (o instanceof MHashProp) {
	    MHashProp p = (MHashProp)o;
	    // Both key order and key case must match, so maps holding the same entries inserted in a
	    // different order are not equal.
	    if (propKeys.equals(p.propKeys) && propHash.equals(p.propHash)) {
		return true;
	    }
	}
	return false;
    }
    @Override
    public int hashCode() {
	// The size is consistent with equals, because equal maps always have the same number of keys.
	return size();
    }
    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < size();  i++) {
	    String key = getKey(i);
	    MProp p = get(i);
	    if (i > 0) {
		sb.append(", ");
	    }
	    sb.append("[");
	    sb.append(key);
	    sb.append("=");
	    // A null value, which the copy constructor or deserialization can leave in place, would
	    // throw here.
	    sb.append(p.toString());
	    sb.append("]");
	}
	return sb.toString();
    }
}
