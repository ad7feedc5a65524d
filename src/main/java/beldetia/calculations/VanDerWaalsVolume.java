package beldetia.calculations;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

/**
 * Van der Waals volume of a molecule: the volume of the union of the atoms' van der Waals spheres
 * at their coordinates, counted on a cubic grid.
 */
class VanDerWaalsVolume implements Licensable {

    /** Grid spacing in angstroms. */
    private static final double STEP = 0.1;

    private String licenseEnvironment = "";
    private Molecule mol;
    private double volume = Double.NaN;

    public void setMolecule(Molecule mol) {
        this.mol = mol;
        volume = Double.NaN;
    }

    /**
     * Calculates the volume.
     *
     * @throws LicenseException if the "Geometry Plugin Group" licence is missing
     */
    public void run() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("Geometry Plugin Group", licenseEnvironment);
        int n = mol.getAtomCount();
        double[][] c = new double[n][];
        double[] r = new double[n];
        double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            c[i] = new double[] {a.getX(), a.getY(), a.getZ()};
            r[i] = PeriodicSystem.getVanDerWaalsRadius(a.getAtno());
            for (int k = 0; k < 3; k++) {
                lo[k] = Math.min(lo[k], c[i][k] - r[i]);
                hi[k] = Math.max(hi[k], c[i][k] + r[i]);
            }
        }
        long inside = 0;
        for (double x = lo[0] + STEP / 2; x < hi[0]; x += STEP) {
            for (double y = lo[1] + STEP / 2; y < hi[1]; y += STEP) {
                for (double z = lo[2] + STEP / 2; z < hi[2]; z += STEP) {
                    for (int i = 0; i < n; i++) {
                        double dx = x - c[i][0];
                        double dy = y - c[i][1];
                        double dz = z - c[i][2];
                        if (dx * dx + dy * dy + dz * dz <= r[i] * r[i]) {
                            inside++;
                            break;
                        }
                    }
                }
            }
        }
        volume = n == 0 ? 0 : inside * STEP * STEP * STEP;
    }

    /**
     * @return the volume in cubic angstroms, NaN before {@link #run()}
     */
    public double getVolume() {
        return volume;
    }

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Geometry Plugin Group", licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }
}
