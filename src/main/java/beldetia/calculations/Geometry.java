/*
 * Runs calculations on one molecule, with implicit hydrogens made explicit, through Cleaner,
 * MMFF94, ProjectedSurfaceArea and VanDerWaalsVolume, and keeps the results in fields that getters
 * read back. setMolecule must be called first. calculateLowestEnergyConformer and
 * calculateMoleculeProjection may replace mol, and a failed conformer search sets it to null.
 * Energies start at negative infinity, become NaN when cleaning is aborted and positive infinity
 * when it fails. Distances come from the coordinates or from dtab, a matrix built lazily by
 * stericHindrance and dropped when the molecule is set or re-cleaned.
 */
package beldetia.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.marvin.modelling.mm.mmff94.MMFF94Exception;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

public class Geometry {
    private Molecule mol;
    private boolean lecc = false;
    /**
     * Same encoding as for dreidingEnergy: negative infinity until computed.
     */
    private double dreidingEnergy = Double.NEGATIVE_INFINITY;	// energy value for Dreiding
    private MMFF94 mmff;
    private double mmff94Energy = Double.NEGATIVE_INFINITY;
    private int inputMolDim;
    /**
     * Stays null until stericHindrance builds it.
     */
    private DDistanceMatrix dtab;
    private String optlimit = "1";
    private ProjectedSurfaceArea proj;
    private MProgressMonitor progressMonitor = null;
    private VanDerWaalsVolume volume;
    private boolean accuratemode = false;
    private String licenseEnvironment;
    private boolean displayCirclesAndVectors = true;

    public void setMolecule(Molecule mol) {
        // The dimension is recorded from the argument; all later work uses this.mol.
        this.inputMolDim = mol.getDim();
        this.mol = mol.clone();
        Hydrogenize.convertImplicitHToExplicit(this.mol);
        dtab = null;
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        this.progressMonitor = pmon;
    }

    public Molecule get3DMolecule() {
        // Null before setMolecule, after a failed conformer search, or when the stored molecule is
        // not 3D.
        return mol != null && mol.getDim() == 3 ? mol : null;
    }

    public int getInputMolDim() {
        return inputMolDim;
    }

    public void setOptimization(int opt) {
        // Stored as text because it is spliced into the L{...} part of the Cleaner option strings.
        this.optlimit = Integer.toString(opt);
    }

    public enum ForceField {
        DREIDING, MMFF94
    }

    public boolean calculateLowestEnergyConformer(ForceField ff) {
        // With optlimit "1" and MMFF94 this gives "c3S{fine}L{1}E[mmff94]".
        String cleanOpt = "c3S{fine}L{" + optlimit + "}E";
        if (ff == ForceField.MMFF94) {
            cleanOpt += "[mmff94]";
        }
        boolean success = Cleaner.clean(mol, 3, cleanOpt, progressMonitor);
        // Cleaning may move atoms, so cached distances are discarded.
        dtab = null;
        lecc = success;
        String energyStr = MPropHandler.getPropertyString(mol, "Energy");
        // Without an Energy property, the energies stay unchanged and the result of clean is
        // returned.
        if (energyStr != null) {
            if (energyStr.equals("CLEAN3D_ABORTED")) {
                this.dreidingEnergy = Double.NaN;
                this.mol = null;
                return false;
            } else if (energyStr.equals("CLEAN3D_FAILED")) {
                this.dreidingEnergy = Double.POSITIVE_INFINITY;
                this.mol = null;
                return false;
            } else if (ff == ForceField.MMFF94) {
                // A false result or any exception from MMFF94 is treated like a failed clean.
                try {
                    if (!calculateMMFF94Energy(true)) {
                        this.dreidingEnergy = Double.POSITIVE_INFINITY;
                        this.mol = null;
                        return false;
                    }
                } catch (Exception e) {
                    this.dreidingEnergy = Double.POSITIVE_INFINITY;
                    this.mol = null;
                    return false;
                }
                // Later calls see the MMFF94 coordinates; the Dreiding energy is recomputed on
                // them, and Energy is overwritten with the MMFF94 value.
                this.mol = mmff.getMoleculeWithLastUsedCoordinates();
                calculateDreidingEnergy();
                mol.setProperty("Energy", Double.toString(this.mmff94Energy));
            } else {
                dreidingEnergy = Double.parseDouble(energyStr);
            }
        }
        return success;
    }

    public Molecule getLowestEnergyConformer() {
        // lecc follows only the result of Cleaner, so this can still be null when mol was cleared
        // afterwards.
        return lecc ? mol : null;
    }

    /**
     * Applies the same NaN and positive-infinity encoding, and leaves dreidingEnergy unchanged
     * when no Energy property is set.
     */
    public void calculateDreidingEnergy() {
        Cleaner.clean(mol, 3, "c2L{" + optlimit + "}E");
        String energyStr = MPropHandler.getPropertyString(mol, "Energy");
        if (energyStr != null) {
            if (energyStr.equals("CLEAN3D_ABORTED")) {
                this.dreidingEnergy = Double.NaN;
            } else if (energyStr.equals("CLEAN3D_FAILED")) {
                this.dreidingEnergy = Double.POSITIVE_INFINITY;
            } else {
                dreidingEnergy = Double.parseDouble(energyStr);
            }
        }
    }

    public double dreidingEnergy() {
        return dreidingEnergy;
    }

    /**
     * Reuses a single MMFF94 instance and returns false on failed init, failed optimization or a
     * NaN energy; a NaN is still stored in mmff94Energy.
     */
    public boolean calculateMMFF94Energy(boolean optimize) throws GradientOptimization.GradientOptimizationException,
            MMFF94Exception {
        if (mmff == null) {
            mmff = new MMFF94();
        }
        if (!mmff.init(mol)) {
            return false;
        }
        if (optimize && !mmff.optimize()) {
            return false;
        }
        this.mmff94Energy = mmff.getEnergy();
        if (Double.isNaN(mmff94Energy)) {
            return false;
        }
        return true;
    }

    public double getMMFF94Energy() {
        return this.mmff94Energy;
    }

    public double getMaxZ() {
        // NaN until calculateMoleculeProjection has run, as for the other projection getters.
        return proj != null ? proj.getMaxZ() : Double.NaN;
    }

    public double getMinZ() {
        return proj != null ? proj.getMinZ() : Double.NaN;
    }

    private void initializeDistanceMatrix() {
        int n = mol.getAtomCount();
        dtab = new DDistanceMatrix(n);
        for (int i = 0; i < n; i++) {
            // Each unordered pair is set once, with j < i; the diagonal is never set.
            for (int j = 0; j < i; j++) {
                dtab.setDistance(i, j, mol.getAtom(i).getLocation().distance(mol.getAtom(j).getLocation()));
            }
        }
    }

    public double distance(int atom1, int atom2) {
        // Without a cached matrix, the distance is computed straight from the atom coordinates.
        if (dtab == null) {
            double a1[] = new double[]{mol.getAtom(atom1).getX(), mol.getAtom(atom1).getY(), mol.getAtom(atom1).getZ()},
                    a2[] = new double[]{mol.getAtom(atom2).getX(), mol.getAtom(atom2).getY(), mol.getAtom(atom2).getZ()};
            return distance(a1, a2);
        } else {
            return dtab.getDistance(atom1, atom2);
        }
    }

    /**
     * Angle in degrees at atom2, between the directions to atom1 and atom3.
     */
    public double angle(int atom1, int atom2, int atom3) {
        double a1[] = new double[]{mol.getAtom(atom1).getX(), mol.getAtom(atom1).getY(), mol.getAtom(atom1).getZ()},
                a2[] = new double[]{mol.getAtom(atom2).getX(), mol.getAtom(atom2).getY(), mol.getAtom(atom2).getZ()},
                a3[] = new double[]{mol.getAtom(atom3).getX(), mol.getAtom(atom3).getY(), mol.getAtom(atom3).getZ()};
        return angle(a1, a2, a3);
    }

    private static double angle(double v1[], double v2[], double v3[]) {
        double p1[] = new double[]{v1[0] - v2[0], v1[1] - v2[1], v1[2] - v2[2]}, p2[] = new double[]{v3[0] - v2[0], v3[1] - v2[1], v3[2] - v2[2]};
        return angle(p1, p2);
    }

    private static double angle(double v1[], double v2[]) {
        return angleRadian(v1, v2) / Math.PI * 180;
    }

    /**
     * The cosine is clamped because rounding can push it outside [-1, 1], where acos gives NaN;
     * for (1,0,0) and (0,1,0), d is 0 and the result is π/2, shown as 90 degrees.
     */
    private static double angleRadian(double v1[], double v2[]) {
        double length1 = length(v1), length2 = length(v2);
        if (length1 == 0 || length2 == 0) {
            return 0; // a zero-length vector has no defined angle
        }
        double d = dot(v1, v2) / (length1 * length2);
        if (d >= 1) {
            return 0;
        } else if (d <= -1) {
            return Math.PI;
        } else {
            return Math.acos(d);
        }
    }

    public double dihedral(int atom1, int atom2, int atom3, int atom4) {
        double a1[] = new double[]{mol.getAtom(atom1).getX(), mol.getAtom(atom1).getY(), mol.getAtom(atom1).getZ()},
                a2[] = new double[]{mol.getAtom(atom2).getX(), mol.getAtom(atom2).getY(), mol.getAtom(atom2).getZ()},
                a3[] = new double[]{mol.getAtom(atom3).getX(), mol.getAtom(atom3).getY(), mol.getAtom(atom3).getZ()},
                a4[] = new double[]{mol.getAtom(atom4).getX(), mol.getAtom(atom4).getY(), mol.getAtom(atom4).getZ()};
        return dihedral(a1, a2, a3, a4);
    }

    /**
     * n1 and n2 are the normals of the planes through atoms 1-2-3 and 2-3-4, and the angle between
     * them lies in 0 to 180.
     */
    private static double dihedral(double v1[], double v2[], double v3[], double v4[]) {
        // first plane
        double p1[] = sub(v1, v2), p2[] = sub(v3, v2);
        double n1[] = cross(p1, p2);
        // second plane
        double p3[] = sub(v2, v3), p4[] = sub(v4, v3);
        double n2[] = cross(p3, p4);
        double dihedral = angle(n1, n2);
        // The sign is positive only when the angle is nonzero and atom 4 lies on the negative side
        // of n1; otherwise it is negated, giving -180 to 180.
        dihedral = dihedral != 0 && dot(n1, p4) < 0 ? dihedral : -dihedral;
        return dihedral;
    }

    public double longestAtomDistance() {
        // Requires dtab, which only stericHindrance builds; setMolecule and conformer searches
        // clear it.
        return dtab.getMaxDistance();
    }

    /**
     * Sums (ri / rC)³ / d³ over the other atoms, with rC the carbon covalent radius; a carbon 2
     * apart adds 0.125.
     */
    public double stericHindrance(int a) {
        if (dtab == null) {
            initializeDistanceMatrix();
        }
        double h = 0;
        double crad = PeriodicSystem.getCovalentRadius(6);
        for (int i = 0; i < dtab.length(); i++) {
            // Atoms at zero distance are skipped so the cube below never divides by zero.
            if (i == a || dtab.getDistance(a, i) == 0) {
                continue;
            }
            double r = PeriodicSystem.getCovalentRadius(mol.getAtom(i).getAtno()) / crad;
            h += r * r * r / (dtab.getDistance(a, i) * dtab.getDistance(a, i) * dtab.getDistance(a, i));
        }
        return h;
    }

    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }

    public void calculateMoleculeProjection() {
        if (proj == null) {
            proj = new ProjectedSurfaceArea();
        }
        // Licence and accuracy settings are passed on every run, since proj is reused.
        proj.setLicenseEnvironment(licenseEnvironment);
        proj.setAccurateMode(accuratemode);
        proj.setMolecule(mol);
        proj.run();
        if (displayCirclesAndVectors) {
            // With the default flag, mol becomes the annotated molecule, and later measurements
            // and volume() use it.
            mol = proj.getMoleculeWithCirclesAndVectors();
        }
    }

    public void setDisplayCirclesAndVectors(boolean displayCirclesAndVectors) {
        this.displayCirclesAndVectors = displayCirclesAndVectors;
    }

    public double getMinimalArea() {
        return proj != null ? proj.getMinArea() : Double.NaN;
    }

    public double getMaximalArea() {
        return proj != null ? proj.getMaxArea() : Double.NaN;
    }

    public double getMinimalRadius() {
        return proj != null ? proj.getMinRadius() : Double.NaN;
    }

    public double getMaximalRadius() {
        return proj != null ? proj.getMaxRadius() : Double.NaN;
    }

    public void setAccurateMode(boolean acc) {
        this.accuratemode = acc;
    }

    public void volume() {
        // Must run before getVolume, and works on the current mol.
        if (volume == null) {
            volume = new VanDerWaalsVolume();
        }
        volume.setLicenseEnvironment(licenseEnvironment);
        volume.setMolecule(mol);
        volume.run();
    }

    public double getVolume() {
        return volume.getVolume();
    }

    public Molecule getMoleculeWithCirclesAndVectors() {
        // Requires calculateMoleculeProjection to have created proj.
        return proj.getMoleculeWithCirclesAndVectors();
    }

    /**
     * Cross product u × v, normal to both vectors.
     */
    private static double[] cross(double u[], double v[]) {
        return new double[]{
            u[1] * v[2] - u[2] * v[1],
            -u[0] * v[2] + u[2] * v[0],
            u[0] * v[1] - u[1] * v[0]
        };
    }

    private static double length(double v[]) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static double distance(double v1[], double v2[]) {
        return distance(v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]);
    }

    /**
     * Euclidean distance between the two points.
     */
    private static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Math.sqrt(Math.pow(z2 - z1, 2) + Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }

    private static double dot(double v1[], double v2[]) {
        return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
    }

    private static double[] sub(double v1[], double v2[]) {
        return new double[]{v1[0] - v2[0], v1[1] - v2[1], v1[2] - v2[2]};
    }
}
