package beldetia.calculations.dipole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.license.LicenseException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class DipolePrincipalAxesTest {

    private static Molecule formaldehyde() {
        Molecule m = new Molecule();
        double[][] p = {{0.3, 0.2, 0.1}, {1.2, 0.9, -0.4}, {-0.5, 1.1, 0.7}, {0.8, -0.9, 0.5}};
        int[] z = {6, 8, 1, 1};
        for (int i = 0; i < z.length; i++) {
            MolAtom a = new MolAtom(z[i]);
            a.setXYZ(p[i][0], p[i][1], p[i][2]);
            m.add(a);
        }
        for (int i = 1; i < z.length; i++) {
            m.add(new MolBond(m.getAtom(0), m.getAtom(i)));
        }
        m.setDim(3);
        return m;
    }

    @Test
    void dipoleIsRefusedWithoutLicence() {
        DipoleCalculator calculator = new DipoleCalculator.Builder().build();
        assertThrows(LicenseException.class, () -> calculator.calculate(formaldehyde()));
    }

    /** Behind the licence check: the molecule is turned onto the principal axes of its inertia tensor. */
    @Test
    void moleculeIsTurnedOntoItsPrincipalAxes() throws Exception {
        Molecule m = formaldehyde();
        Method pas = DipoleCalculator.class.getDeclaredMethod("transformIntoPAS", Molecule.class);
        pas.setAccessible(true);
        pas.invoke(new DipoleCalculator.Builder().build(), m);
        double[][] inertia = new double[3][3];
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            double[] x = {a.getX(), a.getY(), a.getZ()};
            double r2 = x[0] * x[0] + x[1] * x[1] + x[2] * x[2];
            for (int r = 0; r < 3; r++) {
                for (int s = 0; s < 3; s++) {
                    inertia[r][s] += a.getMass() * ((r == s ? r2 : 0) - x[r] * x[s]);
                }
            }
        }
        assertEquals(0, inertia[0][1], 1e-9);
        assertEquals(0, inertia[0][2], 1e-9);
        assertEquals(0, inertia[1][2], 1e-9);
        assertTrue(inertia[0][0] < inertia[1][1] && inertia[1][1] < inertia[2][2]);
    }
}
