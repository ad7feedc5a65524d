package beldetia.struc.prop;

import beldetia.struc.MProp;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base class for composite properties which consist of several
 * subproperties.
 */

@PublicApi
public abstract class MCollectionProp extends MProp {


    private static final long serialVersionUID = -7479938988131387052L;

    /**
     * Returns an iterator over subproperties of this collection property.
     * The implementation of this method may use small amount of RAM,
     * but it cannot guarantee a well-defined order of subproperties.
     * MCollectionProp objects built inside one MolAtom node, are to be 
     * treated as unordered collections. 
     */
    public abstract Iterator unorderedIterator();

    /**
     * Tests whether the property p occurs in this collection property.
     * It is also checked if p is a subproperty of another subproperty.
     * The search is done depth-first, there is no prehashing.
     *
     * @param p the property to be tested
     */
    public final boolean contains(MProp p) {
        // Identity, not equals, is checked, so an equal but distinct property is not found.
        Iterator it = unorderedIterator();
        while (it.hasNext()) {
            MProp q = (MProp) it.next();
            if (q == p) {
                return true;
            }
            // Recurses into nested collections depth-first; a collection that contains itself
            // would recurse without end.
            if ((q instanceof MCollectionProp) &&
                ((MCollectionProp) q).contains(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces <code>oldp</code> with the item <code>newp</code>.
     * <code>oldp</code> must occur in this collection property.
     */
    public abstract void replace(MProp oldp, MProp newp);

    /**
     *
     * @return "ENTITY"
     */
    public String getPropXSDType() {
        return "ENTITY";
    }

    /**
     * Returns a copy of the property by copying the component properties recursively.
     * If the criterion gets not null as a parameter then only the components satisfying
     * the criterion will be part of the result.
     */
    public abstract MCollectionProp cloneCollectionProp(Set criterion);

    /**
     * Returns a copy of the property by copying the component properties recursively.
     */
    public final MProp cloneProp() {
        // A null criterion means every component is copied.
        return cloneCollectionProp(null);
    }

    public final Object clone() {
        return cloneCollectionProp(null);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MCollectionProp) {
            MCollectionProp p = (MCollectionProp) o;

            Iterator it1 = unorderedIterator();
            Iterator it2 = p.unorderedIterator();
            // Compares the elements they yield as unordered collections.
            List rest = new ArrayList();
            while (it2.hasNext()) {
                rest.add(it2.next());
            }
            while (it1.hasNext()) {
                if (!rest.remove(it1.next())) {
                    return false;
                }
            }
            if (rest.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Relies on getPropArraySize from MProp for the hash.
        return getPropArraySize();
    }

}
