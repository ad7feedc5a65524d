package beldetia.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

/**
 * Molecular surface areas in 3D by the numerical method of Shrake and Rupley: each atom's sphere
 * (van der Waals radius, plus the probe radius for the solvent accessible surface) carries
 * evenly spread points, and the area of the points that lie inside no other sphere is the atom's
 * exposed area. The molecule is taken with explicit hydrogens; a molecule without 3D
 * coordinates gets them from the 3D cleaner. The solvent accessible area is also split by the
 * sign and the size of the atoms' partial charges (from {@link Charge}): ASA+ (q &gt; 0), ASA-
 * (q &lt; 0), hydrophobic (|q| &lt; 0.2) and polar (|q| &gt;= 0.2).
 */
public class MolSurfaceArea {

    /** Points on each atom's sphere. */
    private static final int POINTS = 960;
    /** Partial charge limit between hydrophobic and polar atoms. */
    private static final double POLAR_CHARGE = 0.2;

    private Molecule input;
    private Molecule mol3D;
    private double probe = 1.4;
    private boolean criticalError = false;

    private double vdwsa = Double.NaN;
    private double sasa = Double.NaN;
    private double asaPlus = Double.NaN;
    private double asaNegative = Double.NaN;
    private double asaHydrophobic = Double.NaN;
    private double asaPolar = Double.NaN;
    private double[] atomicSA = new double[0];

    public void setMolecule(Molecule mol) {
        input = mol;
        mol3D = null;
        criticalError = false;
        vdwsa = sasa = asaPlus = asaNegative = asaHydrophobic = asaPolar = Double.NaN;
        atomicSA = new double[0];
    }

    /** Sets the radius of the solvent probe (default 1.4 angstroms). */
    public void setRpobe(double r) {
        probe = r;
    }

    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    /** @return the 3D molecule with explicit hydrogens that the areas were calculated on */
    public Molecule getMolecule() {
        return mol3D;
    }

    /** Calculates the van der Waals surface area. */
    public void calcVDWSA() {
        if (prepare()) {
            atomicSA = atomicAreas(0);
            vdwsa = sum(atomicSA);
        }
    }

    /** Calculates the solvent accessible surface area and its charge-based parts. */
    public void calcSASA() {
        if (!prepare()) {
            return;
        }
        atomicSA = atomicAreas(probe);
        sasa = sum(atomicSA);
        Charge charge = new Charge();
        charge.setMolecule(mol3D.cloneMolecule());
        charge.calcCharges();
        asaPlus = asaNegative = asaHydrophobic = asaPolar = 0;
        for (int i = 0; i < atomicSA.length; i++) {
            double q = charge.getCriticalErrorFlag() ? Double.NaN : charge.getTotalCharge(i);
            if (Double.isNaN(q)) {
                asaPlus = asaNegative = asaHydrophobic = asaPolar = Double.NaN;
                return;
            }
            if (q > 0) {
                asaPlus += atomicSA[i];
            } else if (q < 0) {
                asaNegative += atomicSA[i];
            }
            if (Math.abs(q) < POLAR_CHARGE) {
                asaHydrophobic += atomicSA[i];
            } else {
                asaPolar += atomicSA[i];
            }
        }
    }

    public double getVDWSA() {
        return vdwsa;
    }

    public double getSASA() {
        return sasa;
    }

    public double getASAPlus() {
        return asaPlus;
    }

    public double getASANegative() {
        return asaNegative;
    }

    public double getASAHydrophobic() {
        return asaHydrophobic;
    }

    public double getASAPolar() {
        return asaPolar;
    }

    /**
     * @param index the atom index in the 3D molecule ({@link #getMolecule()})
     * @return the exposed area of the atom in the last calculation, NaN for an invalid index
     */
    public double getAtomicSA(int index) {
        return index >= 0 && index < atomicSA.length ? atomicSA[index] : Double.NaN;
    }

    private boolean prepare() {
        if (criticalError) {
            return false;
        }
        if (mol3D == null) {
            try {
                Molecule m = input.cloneMolecule();
                Hydrogenize.convertImplicitHToExplicit(m);
                if (m.getDim() != 3 && !Cleaner.clean(m, 3, "")) {
                    criticalError = true;
                    return false;
                }
                mol3D = m;
            } catch (RuntimeException e) {
                criticalError = true;
                return false;
            }
        }
        return true;
    }

    private double[] atomicAreas(double probeRadius) {
        int n = mol3D.getAtomCount();
        double[][] c = new double[n][];
        double[] r = new double[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = mol3D.getAtom(i);
            c[i] = new double[] {a.getX(), a.getY(), a.getZ()};
            double vdw = PeriodicSystem.getVanDerWaalsRadius(a.getAtno());
            r[i] = (vdw > 0 ? vdw : 1.7) + probeRadius;
        }
        double[][] unit = new double[POINTS][];
        PointsOnSphere ps = new PointsOnSphere(POINTS);
        for (int k = 0; ps.hasNext(); k++) {
            double[] p = ps.next();
            unit[k] = new double[] {Math.sin(p[0]) * Math.cos(p[1]), Math.sin(p[0]) * Math.sin(p[1]), Math.cos(p[0])};
        }
        double[] area = new double[n];
        for (int i = 0; i < n; i++) {
            int exposed = 0;
            for (double[] u : unit) {
                double x = c[i][0] + r[i] * u[0];
                double y = c[i][1] + r[i] * u[1];
                double z = c[i][2] + r[i] * u[2];
                boolean buried = false;
                for (int j = 0; j < n && !buried; j++) {
                    if (j != i) {
                        double dx = x - c[j][0];
                        double dy = y - c[j][1];
                        double dz = z - c[j][2];
                        buried = dx * dx + dy * dy + dz * dz < r[j] * r[j];
                    }
                }
                if (!buried) {
                    exposed++;
                }
            }
            area[i] = 4 * Math.PI * r[i] * r[i] * exposed / POINTS;
        }
        return area;
    }

    private static double sum(double[] v) {
        double s = 0;
        for (double x : v) {
            s += x;
        }
        return s;
    }
}
