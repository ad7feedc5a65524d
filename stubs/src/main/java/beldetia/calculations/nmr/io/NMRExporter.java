/*
 * Stand-in for the NMR prediction engine, which is not part of this code: samples a spectrum into
 * x-y points, each multiplet contributing a Lorentzian line of its net intensity.
 */
package beldetia.calculations.nmr.io;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;

/**
 * Exports spectra as point lists.
 */
public final class NMRExporter {

    /** Half width at half height of a line, in the unit of the spectrum. */
    private static final double HALF_WIDTH = 0.01;

    private NMRExporter() {
    }

    /**
     * @param spectrum the spectrum
     * @param min the first x
     * @param max the last x
     * @param resolution the x step
     * @return the [x, y] pairs from min to max
     */
    public static double[][] export(NMRSpectrum spectrum, double min, double max, double resolution) {
        int n = (int) Math.floor((max - min) / resolution) + 1;
        double[][] xy = new double[n][];
        for (int i = 0; i < n; i++) {
            double x = min + i * resolution;
            double y = 0;
            for (Multiplet m : spectrum.getMultiplets()) {
                double d = (x - m.getShift()) / HALF_WIDTH;
                y += m.getNetIntensity() / (1 + d * d);
            }
            xy[i] = new double[] {x, y};
        }
        return xy;
    }
}
