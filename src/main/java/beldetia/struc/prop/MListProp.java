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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**@cxclass
 * MListProp is a composite property implemented as a list.
 * It contains an ordered list of properties indexed by integers.
 *
 * A MListProp structure supports the use of any kind of property
 * including composite (MCollectionProp) properties. Thus the MProp objects
 * contained in this one may be other MHashProps or MListProps also.
 */
@PublicApi
public class MListProp extends MCollectionProp {

    private static final long serialVersionUID = 5360371881677476960L;

    private transient ArrayList<MProp> propList;
    public MListProp() {
	propList = new ArrayList<MProp>();
    }
    /**
     * Deep copy: elements found in xprops are shared rather than cloned, nested collections are
     * copied recursively, and null elements are kept.
     */
    protected MListProp(MListProp other, Set xprops) {
	int n = other.propList.size();
	propList = new ArrayList<MProp>();
	for (int i = 0; i < n; i++) {
	    MProp p = other.propList.get(i);
	    if (p != null) {
		if (xprops == null || !xprops.contains(p)) {
		    if (p instanceof MCollectionProp) {
			p = ((MCollectionProp)p).cloneCollectionProp(xprops);
		    } else {
			p = p.cloneProp();
		    }
		}
	    }
	    propList.add(p);
	}
    }
    @Override
    public int getPropArraySize() {
	return propList.size();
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
	// The live list is returned, so changes made through it alter this property.
	return propList;
    }

    /**@cxfunction
     * Gets the Java List containing the properties.
     * This is needed for traversing all the properties in the MCollectionProp.
     * @return a List of properties.
     * @see #add(MProp)
     */
    public final List<MProp> getList() {
	return propList;
    }

    /**@cxfunction
     * Returns the number of properties in the list.
     * @return the number of properties in the list
     */
    public final int size() {
	return propList.size();
    }

    /**@cxfunction
     * Returns the i-th property in the list or null.
     * @param i indicates the index of the property
     * @return the i-th property in the list or null
     */
    public final MProp get(int i) {
	return propList.get(i);
    }

    /**
     * Sets the i-th property in the list.
     * @param i indicates the index of the new property
     * @param p the new property
     * @see #getList()
     */
    public final void set(int i, MProp p) {
	propList.set(i, p);
    }

    /**
     * Removes the i-th property from the list.
     * @param i indicates the index of the property to remove
     * @see #getList()
     * @see #add(MProp)
     */
    public final void remove(int i) {
	propList.remove(i);
    }

    /**@cxconstructor
     * Adds the given property to the collection property.
     * @param p the property we wish to add
     * @see #getList()
     */
    public final void add(MProp p) {
	propList.add(p);
    }
    @Override
    public Iterator<MProp> unorderedIterator() {
	// Despite the name, this iterator follows list order.
	return propList.iterator();
    }
    @Override
    public void replace(MProp oldp, MProp newp) {
	// Matching is by identity; nested collections are searched recursively, and every occurrence
	// is replaced or removed.
	for (int i = 0; i < size();  i++) {
	    MProp p = get(i);
	    if (p == oldp) {
		if (newp != null) {
		    propList.set(i, newp);
		} else {
		    propList.remove(i);
		    // Step back so that the element shifted into slot i after the removal is not skipped.
		    i--;
		}
	    } else if (p instanceof MCollectionProp) {
		((MCollectionProp)p).replace(oldp, newp);
	    }
	}
    }
    @Override
    public String getPropType() {
        return "MListProp";
    }
    @Override
    public MCollectionProp cloneCollectionProp(Set xprops) {
	return new MListProp(this, xprops);
    }
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	int n = in.readInt();
	// The count read from the stream is used as the initial capacity; the elements follow in list
	// order.
	ArrayList<MProp> x = new ArrayList<MProp>(n);
	for (int i = 0; i < n; i++) {
	    MProp p = (MProp)in.readObject();
	    x.add(p);
	}
	propList = x;
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
	ArrayList<MProp> x = propList;
	out.writeInt(x.size());
	for (int i = 0; i < x.size(); i++) {
	    MProp p = x.get(i);
	    out.writeObject(p);
	}
    }
    @Override
    public boolean equals(Object o) {
	if (o instanceof MListProp) {
	    MListProp p = (MListProp)o;
	    // Element-wise equals in order, and null elements are allowed.
	    if (propList.equals(p.propList)) {
		return true;
	    }
	}
	return false;
    }
    @Override
    public int hashCode() {
	// The size is consistent with equals, because equal lists always have the same size.
	return propList.size();
    }
    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < propList.size();  i++) {
	    MProp p = propList.get(i);
	    if (i > 0) {
		sb.append(", ");
	    }
	    sb.append("[");
	    if (p != null) {
		// A null element shows as empty brackets.
		sb.append(p);
	    }
	    sb.append("]");
	}
	return sb.toString();
    }
}
