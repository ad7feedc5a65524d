package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A floating point point in space. Points belong to their
 * enclosing object only.
 */
@PublicApi
public class MPoint extends MObject {
    private static final long serialVersionUID = -3067277054033050963L;

    /**
     * The location is transient and written explicitly by writeObject as three doubles.
     */
    private transient DPoint3 location;

    /**
     * Generate a new point with given 3D coordinates.
     *
     */
    public MPoint(double x, double y, double z) {
        // Points carry no colours. This constructor leaves the property map unset.
        super(null, null, null);
        location = new DPoint3(x, y, z);
    }

    /**
     * Generate a new point with given 2D coordinates.
     *
     */
    public MPoint(double x, double y) {
        this(x, y, 0.0);
    }

    /**
     * Generate a new point with given coordinates.
     *
     */
    public MPoint(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    /**
     * Clone a point.
     *
     */
    public MPoint(MPoint p) {
        super(p);
        // The location is copied so the clone can be moved independently of the source.
        location = new DPoint3(p.location);
    }

    /**
     * Equality and hashing rely only on the coordinates, so mutating a point that sits in a hash
     * set breaks its lookup there.
     */
    @Override
    public int hashCode() {
        return location.hashCode();
    }

    public boolean equals(Object o) {
        return o instanceof MPoint && location.equals(((MPoint)o).location);
    }

    /**
     * Check whether the point belongs to the object
     */
    public boolean isChildOf(MObject o) {
        int i, n;

        // is this point one of the object's point references?
        for (i = 0, n = o.getPointRefCount(); i < n; i++) {
            // Passes a null transform, so it relies on getPointRef implementations accepting null.
            MPoint p = o.getPointRef(i, null);
            // Identity, not equals, is compared, because a point with equal coordinates in another
            // object does not belong to this one.
            if (p == this) {
                return true;
            }
        }

        return false;
    }
    public boolean isInternalSelectable() { return true; }

    /**
     * Clone the point.
     *
     */
    @Override
    public MPoint clone() {
        MPoint clone = (MPoint)super.clone();
        // super.clone copies the reference to location, so a new DPoint3 is needed or both points
        // would move together.
        clone.location = new DPoint3(location);
        return clone;
    }

    public void getLocation(DPoint3 p, CTransform3D t) {
        p.x = location.x;
        p.y = location.y;
        p.z = location.z;

        if (t != null)
            t.transform(p);
    }

    public final DPoint3 getLocation(CTransform3D t) {
        DPoint3 p = new DPoint3(0.0, 0.0, 0.0);
        getLocation(p, t);

        return p;
    }

    public final DPoint3 getLocation() {
        DPoint3 p = new DPoint3(0.0, 0.0, 0.0);
        getLocation(p, null);

        return p;
    }

    public void setLocation(DPoint3 p, CTransform3D t) {
        location.set(p);

        if (t != null) {
            // Works on a copy, so the caller's transform is not inverted. p is given in
            // transformed space and stored in untransformed space, the inverse of getLocation.
            CTransform3D invt = new CTransform3D(t);

            invt.invert();
            invt.transform(location);
        }
    }

    public int getPointCount() { return 1; }

    public MPoint getPoint(int i) {
        // Returns a copy, whereas getPointRef returns this very instance for in-place edits.
        return new MPoint(getPointRef(i, null));
    }

    public int getPointRefCount() { return 1; }

    /**
     * Tells whether the mouse points at the point; only an electron is ever pointed at.
     */
    public boolean isPointed() {
        return false;
    }

    public MPoint getPointRef(int i, CTransform3D trot) {
        if (i != 0)
            throw new ArrayIndexOutOfBoundsException("MPoint stores only one point");
        return this;
    }

    /**
     * Apply coordinate transformation.
     *
     * @param t   transformation that should applied to the point
     */
    public void transform(CTransform3D t, int options, CTransform3D trot) {
        t.transform(location);
    }

    /**
     * Get the point coordinates
     *
     */
    public final void calcCenter(DPoint3 c, CTransform3D trf) {
        getLocation(c, trf);
    }

    /**
     * Calculate distance from an arbitrary point.
     *
     * @param x the first coordinate of the point
     * @param y the second coordinate of the point
     * @param trf the top-level transformation applied before
     * @return the distance from the given point
     */
    public final double distanceFrom(double x, double y, CTransform3D trf) {
        DPoint3 p = getLocation(trf);
        double dx = p.x - x;
        double dy = p.y - y;

        // Only x and y are measured; z is ignored. For example, a point at (3,4,9) is distance 5
        // from the origin.
        return Math.sqrt(dx * dx + dy * dy);

    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Version byte checked by readObject, followed by x, y and z in that order.
        oos.writeByte(0);

        oos.writeDouble(location.x);
        oos.writeDouble(location.y);
        oos.writeDouble(location.z);
    }

    /**
     * MObject.readObject has already restored the superclass fields before this runs.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        if (version > 0) {
            throw new java.io.IOException("Cannot deserialize point object with future version (" + version + ")");
        }

        double x = ois.readDouble();
        double y = ois.readDouble();
        double z = ois.readDouble();
        location = new DPoint3(x, y, z);
    }

    /**
     * Get string representation of the point.
     *
     */
    @Override
    public String toString() {
        return super.toString() + location.toString();
    }
}
