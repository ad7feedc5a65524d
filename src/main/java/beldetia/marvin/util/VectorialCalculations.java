package beldetia.marvin.util;

/**
 * Vector arithmetic on coordinate arrays. The result arrays may be the same as the arguments.
 */
public final class VectorialCalculations {

    private VectorialCalculations() {
    }

    /**
     * out = a + b
     */
    public static void plusVec(double[] a, double[] b, double[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = a[i] + b[i];
        }
    }

    /**
     * out = a - b
     */
    public static void minusVec(double[] a, double[] b, double[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = a[i] - b[i];
        }
    }

    /**
     * Multiplies the vector by the number in place.
     */
    public static void mul(double[] v, double s) {
        for (int i = 0; i < v.length; i++) {
            v[i] *= s;
        }
    }

    /**
     * out = a x b (the cross product of 3D vectors)
     */
    public static void getVector3D(double[] a, double[] b, double[] out) {
        double x = a[1] * b[2] - a[2] * b[1];
        double y = a[2] * b[0] - a[0] * b[2];
        double z = a[0] * b[1] - a[1] * b[0];
        out[0] = x;
        out[1] = y;
        out[2] = z;
    }

    /**
     * Scales the vector to unit length in place; a zero vector is left as it is.
     */
    public static void normalize(double[] v) {
        double len = Math.sqrt(dot(v, v));
        if (len > 0) {
            mul(v, 1 / len);
        }
    }

    /**
     * @return the scalar product of two 3D vectors
     */
    public static double dot3D(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * @return the squared distance of two points
     */
    public static double getDistSq(double[] a, double[] b) {
        double d = 0;
        for (int i = 0; i < a.length; i++) {
            d += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return d;
    }

    private static double dot(double[] a, double[] b) {
        double d = 0;
        for (int i = 0; i < a.length; i++) {
            d += a[i] * b[i];
        }
        return d;
    }
}
