package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MProp;
import beldetia.struc.MTransformable;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class contains hydrogen coordinates of molecular structures.
 * The hydrogen coordinates of a transformed molecule are changed
 * according to the transformation. A map from atom indices to
 * DPoint3[] array objects is stored inside an object of this class.
 * The map is represented by a HashMap in order that atoms can be
 * quickly located.
 */
@PublicApi
public class MHCoords3DProp extends MProp implements MTransformable {


    private static final long serialVersionUID = 6646271128663088908L;
    
    /**
     * Keys are atom indices, so the map is valid only for the molecule whose grinvCC is stored
     * with it.
     */
    private transient HashMap<Integer, DPoint3[]> coordMap = new HashMap<Integer, DPoint3[]>();

    /**
     * Creates a new object with a map from MolAtom objects to DPoint3[].
     * A MoleculeGraph object must be specified which contains
     * ALL heavy atoms and some hydrogen atoms as well, to specify which
     * hydrogen atoms are stereo with which heavy atom.
     * The grinvCC value of the MoleculeGraph is copied to this property,
     * so this indicates that these coordinates are corresponding to that structure.
     */
    public MHCoords3DProp(Map<MolAtom, DPoint3[]> map, MoleculeGraph m) {
        Iterator<MolAtom> it = map.keySet().iterator();
        // redraw map 
        while (it.hasNext()) {
            MolAtom key = it.next();
            DPoint3[] val = map.get(key);
            // Atoms are turned into their index in m; the point arrays are stored by reference,
            // not copied.
            coordMap.put(m.indexOf(key), val);
        }
        // Records the grinvCC of m, which ties these coordinates to that structure.
        setCoordDependent(m.getGrinvCC());
    }
    
    /**
     * Creates a new object with a map from atom indices to DPoint3[].
     * The given grinvCC value is stored in this property,
     * indicating the structure these coordinates correspond to.
     */
    public MHCoords3DProp(Map<Integer, DPoint3[]> map, long grinvCC) {
        Iterator<Integer> it = map.keySet().iterator();
        while (it.hasNext()) {
            Integer key = it.next();
            DPoint3[] val = map.get(key);
            // Both keys and point arrays are shared with the given map.
            coordMap.put(key, val);
        }
	setCoordDependent(grinvCC);
    }

    /**
     * Creates a new object of MHCoords3D prop, from the given serialized string,
     * as an ATOM/HATOM property entry in MOLFILE.
     */
    public MHCoords3DProp(String sval) throws IllegalArgumentException {
        
        StringTokenizer st = new StringTokenizer(sval, " \t\r\n");
        try {
            while (st.hasMoreTokens()) {
                // Token layout per entry: atom index, point count n, then n x y z triples; e.g. "3
                // 1 0.0 1.0 2.0" gives atom 3 one point.
                int k = Integer.parseInt(st.nextToken());
                int n = Integer.parseInt(st.nextToken());
                DPoint3[] points = new DPoint3[n];
                for (int i = 0; i < n; i++) {
                    double x = Double.parseDouble(st.nextToken());
                    double y = Double.parseDouble(st.nextToken());
                    double z = Double.parseDouble(st.nextToken());
                    points[i] = new DPoint3(x, y, z);
                }
                // A repeated atom index replaces the earlier points.
                coordMap.put(k, points);
            }
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(ex);
        }
	// 0 is stored because the string carries no structure identity.
	setCoordDependent(0L);
    }

    /**
     * Use MPropHandlerIface interface for string conversion.
     *
     * @see MPropHandlerIface
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String convertToString(String fmt, int flags) {
        return MPropHandlerIface.instanceOrNull().convertToString(this, fmt);
    }

    /**
     * Returns a clone of the underlying HashMap.
     */
    public Object getPropValue() {
        // A shallow HashMap clone: the DPoint3 arrays are shared with this property.
        return coordMap.clone();
    }

    /**
     * Returns a Map from MolAtoms to DPoint3[].
     * @param m the MoleculeGraph which is assumed 
     * to contain the property
     */
    public final Map<MolAtom,DPoint3[]> getMap(MoleculeGraph m) {
        Iterator<Integer> it = coordMap.keySet().iterator();
        HashMap<MolAtom, DPoint3[]> map = new HashMap<MolAtom, DPoint3[]> ();
        while (it.hasNext()) {
            Integer k = it.next();
            // Indices are looked up in m, so a molecule with a different atom order maps points to
            // other atoms.
            MolAtom a = m.getAtom(k.intValue());
            map.put(a, coordMap.get(k));
        }
        return map;
    }

    /**
     * Returns the value array associated with an atom.
     * @param k the index of the atom
     */
    public final DPoint3[] getPoints(int k) {
	// Returns null for an atom with no entry.
	return coordMap.get(k);
    }

    /**
     * The returned string is the property's name (in MOL/RDF) or class type
     * of values (in JPM).
     */
    public String getPropType() {
        return "MHCoords3D";
    }

    /**
     * In MOL/RDF files we have the following property format: &gt; &lt;NAME &gt;
     * (ID)type(ARRAYSIZE). This method returns the type.
     */
    public String getPropXSDType() {
        return "ENTITY";
    }

    /**
     * Returns a shallow copy, because the underlying lists containing the H atoms
     * are reference copies in the new object.
     */
    public MProp cloneProp() {
        // The new property shares the point arrays, so transform on either one moves the other's
        // points too.
        return new MHCoords3DProp(coordMap, getGrinvCC());
    }

    public Object clone() {
        return cloneProp();
    }

    /**
     * Transforms this object by t.
     */
    public void transform(CTransform3D t) {
        Iterator<DPoint3[]> it = coordMap.values().iterator();
        while (it.hasNext()) {
            DPoint3[] points = it.next();
            for (int i = 0; i < points.length; i++) {
                // Points are changed in place; all holders of these arrays see the change.
                t.transform(points[i]);
            }
        }
    }


    // implementing the Serializable interface

        private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // The field initializer does not run during deserialization, so the map must be created
        // here.
        coordMap = new HashMap<Integer, DPoint3[]>();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int k = in.readInt();
            // Layout per entry: index, point count, then x y z doubles, matching writeObject.
            int npoints = in.readInt();
            DPoint3[] p = new DPoint3[npoints];
            for (int j = 0; j < npoints; j++) {
                double x = in.readDouble();
                double y = in.readDouble();
                double z = in.readDouble();
                p[j] = new DPoint3(x, y, z);
            }
            coordMap.put(k, p);
        }
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        Set<Integer> keySet = coordMap.keySet();
        Iterator<Integer> it = keySet.iterator();
        // The count comes first, so readObject knows how many entries follow.
        out.writeInt(keySet.size());
        while (it.hasNext()) {
            Integer k = it.next();
            DPoint3[] p = coordMap.get(k);
            out.writeInt(k);
            out.writeInt(p.length);
            for (int i = 0; i < p.length; i++) {
                out.writeDouble(p[i].x);
                out.writeDouble(p[i].y);
                out.writeDouble(p[i].z);
            }
        }
    }

    public boolean equals(Object o) {
        if (o instanceof MHCoords3DProp) {
            MHCoords3DProp p = (MHCoords3DProp) o;
            Iterator<Integer> it1 = coordMap.keySet().iterator();
            Iterator<Integer> it2 = p.coordMap.keySet().iterator();
            // Looks up each key of this map in the other map and compares the point arrays; the
            // second iterator only keeps pace so that differing sizes are detected.
            while (it1.hasNext() && it2.hasNext()) {
                Integer k1 = it1.next();
                DPoint3[] points1 = coordMap.get(k1);
                it2.next();
                DPoint3[] points2 = p.coordMap.get(k1);
                if (points2 == null || points1.length != points2.length) {
                    return false;
                }
                for (int i = 0; i < points1.length; i++) {
                    DPoint3 p1 = points1[i];
                    DPoint3 p2 = points2[i];
                    if (!p1.equals(p2)) {
                        return false;
                    }
                }
            }
            // Sizes differ if one iterator still has entries.
            if (it1.hasNext() || it2.hasNext()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Only the entry count is used, so equal maps always hash alike.
        return coordMap.size();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> it = coordMap.keySet().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Integer k = it.next();
            DPoint3[] points = coordMap.get(k);
            // Begins with a newline before the first entry, then lays out index, count and x y z
            // values like the string constructor.
            if (first) {
                sb.append('\n');
            }
            sb.append(k);
            sb.append(' ');
            sb.append(points.length);
            for (int i = 0; i < points.length; i++) {
                sb.append(' ');
                sb.append(points[i].x);
                sb.append(' ');
                sb.append(points[i].y);
                sb.append(' ');
                sb.append(points[i].z);
            }
            first = true;
        }
        return sb.toString();
    }
}
