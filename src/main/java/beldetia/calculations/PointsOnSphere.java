package beldetia.calculations;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Points spread evenly over the unit sphere along a golden angle spiral, given by their polar
 * angle and azimuth, both in radians ({0..pi}, {0..2pi}).
 */
class PointsOnSphere implements Iterator<double[]> {

    private static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

    private final int count;
    private int next = 0;

    PointsOnSphere(int count) {
        this.count = count;
    }

    @Override
    public boolean hasNext() {
        return next < count;
    }

    /**
     * @return the polar angle and the azimuth of the next point
     */
    @Override
    public double[] next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        double polar = Math.acos(1 - 2 * (next + 0.5) / count);
        double azimuth = (next * GOLDEN_ANGLE) % (2 * Math.PI);
        next++;
        return new double[] {polar, azimuth};
    }
}
