package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * A point or vector in three-dimensional space with double precision coordinates.
 */
@PublicApi
public class DPoint3 implements Serializable, Cloneable {
    private static final long serialVersionUID = 3295326213286437281L;

    public double x;
    public double y;
    public double z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    public void set(DPoint3 p) {
        x = p.x;
        y = p.y;
        z = p.z;
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Adds the vector to this point in place.
     */
    public void add(DPoint3 p) {
        x += p.x;
        y += p.y;
        z += p.z;
    }

    /**
     * Subtracts the vector from this point in place.
     */
    public void subtract(DPoint3 p) {
        x -= p.x;
        y -= p.y;
        z -= p.z;
    }

    /**
     * @return the new vector {@code p1 - p2}
     */
    public static DPoint3 subtract(DPoint3 p1, DPoint3 p2) {
        return new DPoint3(p1.x - p2.x, p1.y - p2.y, p1.z - p2.z);
    }

    /**
     * Multiplies the coordinates by the factor in place.
     */
    public void scale(double f) {
        x *= f;
        y *= f;
        z *= f;
    }

    /**
     * @return the scalar (dot) product of the two vectors
     */
    public static double scalar(DPoint3 a, DPoint3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * @return true if the three points lie on one line
     */
    public static boolean isCollinear(DPoint3 p1, DPoint3 p2, DPoint3 p3) {
        DPoint3 a = subtract(p2, p1);
        DPoint3 b = subtract(p3, p1);
        double cx = a.y * b.z - a.z * b.y;
        double cy = a.z * b.x - a.x * b.z;
        double cz = a.x * b.y - a.y * b.x;
        double eps = 1e-6 * Math.max(1.0, a.lengthSquare() * b.lengthSquare());
        return cx * cx + cy * cy + cz * cz <= eps;
    }

    public double lengthSquare() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSquare());
    }

    public double distance(DPoint3 p) {
        double dx = x - p.x, dy = y - p.y, dz = z - p.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distance2D(DPoint3 p) {
        double dx = x - p.x, dy = y - p.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * @return the angle (radians, -pi..pi) of the vector pointing from this point to (px, py) in
     * the xy plane
     */
    public double angle2D(double px, double py) {
        return Math.atan2(py - y, px - x);
    }

    /**
     * @return the angle (radians, 0..pi) between this vector and v
     */
    public double angle3D(DPoint3 v) {
        double l = Math.sqrt(lengthSquare() * v.lengthSquare());
        if (l == 0) {
            return 0;
        }
        double c = scalar(this, v) / l;
        return Math.acos(Math.max(-1.0, Math.min(1.0, c)));
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(z);
    }

    public void readExternal(ObjectInput in) throws IOException {
        x = in.readDouble();
        y = in.readDouble();
        z = in.readDouble();
    }

    @Override
    public DPoint3 clone() {
        return new DPoint3(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DPoint3)) {
            return false;
        }
        DPoint3 p = (DPoint3) o;
        return x == p.x && y == p.y && z == p.z;
    }

    @Override
    public int hashCode() {
        long h = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y) * 17 + Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
