package beldetia.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Molecular polarizability tensor from the 3D structure in Thole's interacting induced dipole
 * model, in the exponential form of van Duijnen and Swart (J. Phys. Chem. A 102, 2399 (1998)):
 * every atom carries an isotropic polarizability, the atoms polarize each other through the
 * dipole field tensor damped at short range, and the molecular tensor is the sum of the blocks of
 * the inverted relay matrix. Its eigenvalues are the principal components, their mean the
 * average polarizability (A^3).
 * <p>
 * A molecule without 3D coordinates is cleaned in 3D first; the implicit hydrogens are added as
 * atoms.
 */
public class TholePolarizability {

    /** Screening parameter of the exponential model. */
    private static final double A = 2.1304;

    /** Atomic polarizabilities of the exponential model (A^3): {atno, alpha}. */
    private static final double[][] ALPHA = {
            {1, 0.514}, {6, 1.405}, {7, 1.105}, {8, 0.862}, {9, 0.444}, {15, 3.000},
            {16, 2.900}, {17, 2.400}, {35, 3.493}, {53, 5.573},
    };

    private Molecule mol;
    private boolean criticalError = false;
    private double[] principal = {Double.NaN, Double.NaN, Double.NaN};
    private double average = Double.NaN;

    public void setMolecule(Molecule m) {
        mol = m;
        criticalError = false;
        principal = new double[] {Double.NaN, Double.NaN, Double.NaN};
        average = Double.NaN;
    }

    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    /**
     * Calculates the polarizability tensor of the molecule.
     */
    public void calcPolTensor() {
        if (mol == null || mol.getAtomCount() == 0 || CriticalErrorCalculation.calculate(mol)) {
            criticalError = true;
            return;
        }
        Molecule m = mol.cloneMoleculeWithDocument();
        Hydrogenize.convertImplicitHToExplicit(m);
        if (m.getDim() != 3 && !Cleaner.clean(m, 3)) {
            criticalError = true;
            return;
        }
        int n = m.getAtomCount();
        double[] alpha = new double[n];
        DPoint3[] p = new DPoint3[n];
        for (int i = 0; i < n; i++) {
            alpha[i] = atomAlpha(m, i);
            p[i] = m.getAtom(i).getLocation();
        }
        RealMatrix relay = new Array2DRowRealMatrix(3 * n, 3 * n);
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < 3; k++) {
                relay.setEntry(3 * i + k, 3 * i + k, 1.0 / alpha[i]);
            }
            for (int j = i + 1; j < n; j++) {
                double[] r = {p[j].x - p[i].x, p[j].y - p[i].y, p[j].z - p[i].z};
                double d = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
                if (d < 1e-6) {
                    criticalError = true;
                    return;
                }
                double u = d / Math.pow(alpha[i] * alpha[j], 1.0 / 6.0);
                double au = A * u;
                double ex = Math.exp(-au);
                double l3 = 1 - (au * au / 2 + au + 1) * ex;
                double l5 = l3 - au * au * au / 6 * ex;
                double d3 = d * d * d;
                double d5 = d3 * d * d;
                for (int k = 0; k < 3; k++) {
                    for (int l = 0; l < 3; l++) {
                        double t = (k == l ? l3 / d3 : 0) - 3 * l5 * r[k] * r[l] / d5;
                        relay.setEntry(3 * i + k, 3 * j + l, t);
                        relay.setEntry(3 * j + l, 3 * i + k, t);
                    }
                }
            }
        }
        LUDecomposition lu = new LUDecomposition(relay);
        if (!lu.getSolver().isNonSingular()) {
            criticalError = true;
            return;
        }
        RealMatrix b = lu.getSolver().getInverse();
        double[][] tensor = new double[3][3];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                for (int k = 0; k < 3; k++) {
                    for (int l = 0; l < 3; l++) {
                        tensor[k][l] += b.getEntry(3 * i + k, 3 * j + l);
                    }
                }
            }
        }
        double[] ev = new EigenDecomposition(new Array2DRowRealMatrix(tensor)).getRealEigenvalues();
        java.util.Arrays.sort(ev);
        principal = ev;
        average = (ev[0] + ev[1] + ev[2]) / 3;
    }

    /**
     * The polarizability of the atom in the model; elements it has no figure for take the
     * atomic hybrid polarizability.
     */
    private static double atomAlpha(Molecule m, int i) {
        int z = m.getAtom(i).getAtno();
        for (double[] r : ALPHA) {
            if ((int) r[0] == z) {
                return r[1];
            }
        }
        return new AtomPolarizability(m).calculate(i);
    }

    /**
     * @return the average of the principal components, NaN before a successful calculation
     */
    public double getAveragePolComp() {
        return average;
    }

    /**
     * @return the principal components in increasing order
     */
    public double[] getPrincipalPolComp() {
        return principal;
    }
}
