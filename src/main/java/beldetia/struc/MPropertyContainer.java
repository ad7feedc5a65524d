package beldetia.struc;

import beldetia.struc.prop.MHCoords3DProp;
import beldetia.struc.prop.MPropFactory;
import beldetia.struc.prop.MStringProp;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ordered container of named {@link MProp} properties of a molecule or document. Keys keep
 * their insertion order; setting a null value removes the key.
 */
@PublicApi
public class MPropertyContainer implements Cloneable, Serializable {
    private static final long serialVersionUID = 5409134612279734530L;

    private transient LinkedHashMap<String, MProp> props = new LinkedHashMap<String, MProp>();

    /**
     * The molecule owning the container; coordinate dependent properties are checked against its
     * graph invariant change counter.
     */
    transient MoleculeGraph molecule;

    public int size() {
        return props.size();
    }

    public void clear() {
        props.clear();
    }

    /**
     * @return the key at the given position in insertion order
     */
    public String getKey(int i) {
        int k = 0;
        for (String key : props.keySet()) {
            if (k++ == i) {
                return key;
            }
        }
        throw new IndexOutOfBoundsException("Property index " + i + ", size " + props.size());
    }

    public String[] getKeys() {
        return props.keySet().toArray(new String[0]);
    }

    public Enumeration<String> getKeyEnumeration() {
        return Collections.enumeration(new ArrayList<String>(props.keySet()));
    }

    /**
     * @return the properties in key order
     */
    public List<MProp> getPropList() {
        return new ArrayList<MProp>(props.values());
    }

    public MProp get(String key) {
        return props.get(key);
    }

    /**
     * @return the value of the property, or null if there is none
     */
    public Object getObject(String key) {
        MProp p = props.get(key);
        return (p != null) ? p.getPropValue() : null;
    }

    /**
     * Sets a property; a null property removes the key.
     */
    public void set(String key, MProp p) {
        if (p == null) {
            props.remove(key);
        } else {
            props.put(key, p);
        }
    }

    /**
     * Sets a property from a plain value, wrapped by {@link MPropFactory#getMProp(Object)}; a
     * null value removes the key.
     */
    public void setObject(String key, Object value) {
        set(key, (value != null) ? MPropFactory.getMProp(value) : null);
    }

    public void setString(String key, String value) {
        set(key, (value != null) ? new MStringProp(value) : null);
    }

    /**
     * Removes the given property object (compared by identity) under whatever key it is stored.
     */
    public void remove(MProp p) {
        for (Iterator<Map.Entry<String, MProp>> it = props.entrySet().iterator(); it.hasNext();) {
            if (it.next().getValue() == p) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Puts newp in place of the property object oldp, under the same key.
     */
    public void replace(MProp oldp, MProp newp) {
        for (Map.Entry<String, MProp> e : props.entrySet()) {
            if (e.getValue() == oldp) {
                e.setValue(newp);
                return;
            }
        }
    }

    /**
     * A coordinate dependent property is valid while the molecule's structure has not changed
     * since the property was made.
     */
    public boolean isValid(MProp p) {
        return !p.isCoordDependent() || molecule == null || p.getGrinvCC() == molecule.getGrinvCC();
    }

    /**
     * Marks the coordinate dependent properties valid for the current state of the molecule.
     */
    public void revalidateCoordDependents() {
        if (molecule == null) {
            return;
        }
        for (MProp p : props.values()) {
            if (p.isCoordDependent()) {
                p.setCoordDependent(molecule.getGrinvCC());
            }
        }
    }

    /**
     * Transforms the coordinates stored in properties together with the molecule.
     */
    public void transform(CTransform3D t) {
        for (MProp p : props.values()) {
            if (p instanceof MHCoords3DProp) {
                ((MHCoords3DProp) p).transform(t);
            }
        }
    }

    /**
     * Clones the container with clones of its properties; the properties in xprops are kept as
     * the same objects, so the caller can find and replace them afterwards.
     */
    public MPropertyContainer clonePropertyContainer(Set<MProp> xprops) {
        MPropertyContainer c = new MPropertyContainer();
        for (Map.Entry<String, MProp> e : props.entrySet()) {
            MProp p = e.getValue();
            c.props.put(e.getKey(), (xprops != null && xprops.contains(p)) ? p : p.cloneProp());
        }
        c.molecule = molecule;
        return c;
    }

    public MPropertyContainer cloneContainer() {
        return clonePropertyContainer(null);
    }

    @Override
    public Object clone() {
        return cloneContainer();
    }

    public void writeExternal(ObjectOutputStream oos) throws IOException {
        oos.writeInt(props.size());
        for (Map.Entry<String, MProp> e : props.entrySet()) {
            oos.writeObject(e.getKey());
            oos.writeObject(e.getValue());
        }
    }

    public void readExternal(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        props.clear();
        int n = ois.readInt();
        for (int i = 0; i < n; i++) {
            String key = (String) ois.readObject();
            props.put(key, (MProp) ois.readObject());
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        writeExternal(oos);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        props = new LinkedHashMap<String, MProp>();
        readExternal(ois);
    }
}
