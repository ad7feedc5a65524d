package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;

/**
 * Affine transformation of the three-dimensional space stored as a 4x4 matrix. A point p is
 * transformed to M * (p, 1); {@link #mul(CTransform3D)} puts the argument first, so after
 * {@code a.mul(b)} the transform a applies b and then the old a.
 */
@PublicApi
public class CTransform3D implements Serializable, Cloneable {
    private static final long serialVersionUID = -1286745315893418711L;

    public double m00, m01, m02, m03;
    public double m10, m11, m12, m13;
    public double m20, m21, m22, m23;
    public double m30, m31, m32, m33;

    /**
     * Creates the identity transformation.
     */
    public CTransform3D() {
        setIdentity();
    }

    public CTransform3D(CTransform3D t) {
        set(t);
    }

    public final void setIdentity() {
        m00 = 1; m01 = 0; m02 = 0; m03 = 0;
        m10 = 0; m11 = 1; m12 = 0; m13 = 0;
        m20 = 0; m21 = 0; m22 = 1; m23 = 0;
        m30 = 0; m31 = 0; m32 = 0; m33 = 1;
    }

    public final void set(CTransform3D t) {
        m00 = t.m00; m01 = t.m01; m02 = t.m02; m03 = t.m03;
        m10 = t.m10; m11 = t.m11; m12 = t.m12; m13 = t.m13;
        m20 = t.m20; m21 = t.m21; m22 = t.m22; m23 = t.m23;
        m30 = t.m30; m31 = t.m31; m32 = t.m32; m33 = t.m33;
    }

    /**
     * Sets a rotation by the angle phi (radians) around the axis (ex, ey, ez) through the origin.
     */
    public void setRotation(double ex, double ey, double ez, double phi) {
        double l = Math.sqrt(ex * ex + ey * ey + ez * ez);
        setIdentity();
        if (l == 0) {
            return;
        }
        ex /= l;
        ey /= l;
        ez /= l;
        double c = Math.cos(phi), s = Math.sin(phi), t = 1 - c;
        m00 = t * ex * ex + c;      m01 = t * ex * ey - s * ez; m02 = t * ex * ez + s * ey;
        m10 = t * ex * ey + s * ez; m11 = t * ey * ey + c;      m12 = t * ey * ez - s * ex;
        m20 = t * ex * ez - s * ey; m21 = t * ey * ez + s * ex; m22 = t * ez * ez + c;
    }

    /**
     * Sets the translation part so that the linear part acts around the given center, which then
     * stays in place.
     */
    public void setRotationCenter(DPoint3 c) {
        m03 = c.x - (m00 * c.x + m01 * c.y + m02 * c.z);
        m13 = c.y - (m10 * c.x + m11 * c.y + m12 * c.z);
        m23 = c.z - (m20 * c.x + m21 * c.y + m22 * c.z);
    }

    /**
     * Sets a pure translation.
     */
    public void setTranslation(double x, double y, double z) {
        setIdentity();
        m03 = x;
        m13 = y;
        m23 = z;
    }

    public void setTranslation(DPoint3 p) {
        setTranslation(p.x, p.y, p.z);
    }

    /**
     * Sets a uniform scaling around the origin.
     */
    public void setScale(double s) {
        setIdentity();
        m00 = s;
        m11 = s;
        m22 = s;
    }

    /**
     * @return the uniform scale factor of the linear part (the cube root of its determinant's
     * magnitude)
     */
    public double getScale() {
        return Math.cbrt(Math.abs(determinant3D()));
    }

    /**
     * @return the determinant of the upper left 2x2 block; negative for a mirroring in the xy plane
     */
    public double determinant2D() {
        return m00 * m11 - m01 * m10;
    }

    private double determinant3D() {
        return m00 * (m11 * m22 - m12 * m21) - m01 * (m10 * m22 - m12 * m20) + m02 * (m10 * m21 - m11 * m20);
    }

    /**
     * @return true if the transform mixes the z coordinate with x and y or moves along z, so
     * that a planar structure leaves its plane
     */
    public boolean is3d() {
        return m02 != 0 || m12 != 0 || m20 != 0 || m21 != 0 || m23 != 0;
    }

    /**
     * this = this * t: the result applies t first, then the old transform.
     */
    public void mul(CTransform3D t) {
        double[] a = toArray(this), b = toArray(t), r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double s = 0;
                for (int k = 0; k < 4; k++) {
                    s += a[4 * i + k] * b[4 * k + j];
                }
                r[4 * i + j] = s;
            }
        }
        fromArray(r);
    }

    /**
     * Inverts this transformation in place.
     *
     * @throws ArithmeticException if the matrix is singular
     */
    public void invert() {
        double[] a = toArray(this);
        double[] inv = new double[16];
        for (int i = 0; i < 4; i++) {
            inv[5 * i] = 1;
        }
        for (int c = 0; c < 4; c++) {
            int p = c;
            for (int r = c + 1; r < 4; r++) {
                if (Math.abs(a[4 * r + c]) > Math.abs(a[4 * p + c])) {
                    p = r;
                }
            }
            if (a[4 * p + c] == 0) {
                throw new ArithmeticException("Singular transformation matrix");
            }
            if (p != c) {
                for (int k = 0; k < 4; k++) {
                    double t = a[4 * c + k]; a[4 * c + k] = a[4 * p + k]; a[4 * p + k] = t;
                    t = inv[4 * c + k]; inv[4 * c + k] = inv[4 * p + k]; inv[4 * p + k] = t;
                }
            }
            double d = a[4 * c + c];
            for (int k = 0; k < 4; k++) {
                a[4 * c + k] /= d;
                inv[4 * c + k] /= d;
            }
            for (int r = 0; r < 4; r++) {
                if (r != c) {
                    double f = a[4 * r + c];
                    if (f != 0) {
                        for (int k = 0; k < 4; k++) {
                            a[4 * r + k] -= f * a[4 * c + k];
                            inv[4 * r + k] -= f * inv[4 * c + k];
                        }
                    }
                }
            }
        }
        fromArray(inv);
    }

    /**
     * Transforms the point in place.
     */
    public void transform(DPoint3 p) {
        double x = p.x, y = p.y, z = p.z;
        double w = m30 * x + m31 * y + m32 * z + m33;
        if (w == 0) {
            w = 1;
        }
        p.x = (m00 * x + m01 * y + m02 * z + m03) / w;
        p.y = (m10 * x + m11 * y + m12 * z + m13) / w;
        p.z = (m20 * x + m21 * y + m22 * z + m23) / w;
    }

    private static double[] toArray(CTransform3D t) {
        return new double[]{
            t.m00, t.m01, t.m02, t.m03,
            t.m10, t.m11, t.m12, t.m13,
            t.m20, t.m21, t.m22, t.m23,
            t.m30, t.m31, t.m32, t.m33};
    }

    private void fromArray(double[] a) {
        m00 = a[0]; m01 = a[1]; m02 = a[2]; m03 = a[3];
        m10 = a[4]; m11 = a[5]; m12 = a[6]; m13 = a[7];
        m20 = a[8]; m21 = a[9]; m22 = a[10]; m23 = a[11];
        m30 = a[12]; m31 = a[13]; m32 = a[14]; m33 = a[15];
    }

    @Override
    public CTransform3D clone() {
        return new CTransform3D(this);
    }

    @Override
    public String toString() {
        return "[" + m00 + " " + m01 + " " + m02 + " " + m03 + "; " + m10 + " " + m11 + " " + m12 + " " + m13 + "; "
                + m20 + " " + m21 + " " + m22 + " " + m23 + "; " + m30 + " " + m31 + " " + m32 + " " + m33 + "]";
    }
}
