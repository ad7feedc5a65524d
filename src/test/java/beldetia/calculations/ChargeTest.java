package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class ChargeTest {

    /** Builds a chain or ring of the given elements; bonds[i] joins atoms b[0] and b[1] with order b[2]. */
    private static Molecule mol(int[] elements, int[][] bonds) {
        Molecule m = new Molecule();
        for (int z : elements) {
            m.add(new MolAtom(z));
        }
        for (int[] b : bonds) {
            m.add(new MolBond(m.getAtom(b[0]), m.getAtom(b[1]), b[2]));
        }
        return m;
    }

    private static Charge charges(Molecule m) {
        Charge c = new Charge();
        c.setMolecule(m);
        c.calcCharges();
        assertFalse(c.getCriticalErrorFlag());
        return c;
    }

    private static double sum(Charge c, Molecule m) {
        double s = 0;
        for (int i = 0; i < m.getAtomCount(); i++) {
            s += c.getAccumulatedCharge(i);
        }
        return s;
    }

    @Test
    void formaldehydeIsPolarizedTowardsOxygen() {
        Molecule m = mol(new int[] {6, 8}, new int[][] {{0, 1, 2}});
        Charge c = charges(m);
        assertTrue(c.getTotalCharge(1) < 0);
        assertTrue(c.getTotalCharge(0) > 0);
        assertTrue(c.getPiCharge(1) < 0);
        assertTrue(c.getSigmaCharge(1) < 0);
        assertTrue(c.getResultantImplicitHCharge(0) > 0);
        assertTrue(Double.isNaN(c.getResultantImplicitHCharge(1)));
        assertEquals(0, sum(c, m), 1e-9);
    }

    @Test
    void chargesAddUpToTheFormalCharge() {
        // acetate CC(=O)[O-]: the negative charge is shared by both oxygens over the pi system
        Molecule m = mol(new int[] {6, 6, 8, 8}, new int[][] {{0, 1, 1}, {1, 2, 2}, {1, 3, 1}});
        m.getAtom(3).setCharge(-1);
        Charge c = charges(m);
        assertEquals(-1, sum(c, m), 1e-9);
        assertTrue(c.getTotalCharge(2) < -0.3);
        assertTrue(c.getPiCharge(3) > -1);
    }

    @Test
    void equivalentAtomsGetEqualCharges() {
        Molecule propane = mol(new int[] {6, 6, 6}, new int[][] {{0, 1, 1}, {1, 2, 1}});
        Charge c = charges(propane);
        assertEquals(c.getTotalCharge(0), c.getTotalCharge(2), 1e-12);
        assertTrue(c.getTotalCharge(0) != c.getTotalCharge(1));

        int[][] ring = new int[6][];
        for (int i = 0; i < 6; i++) {
            ring[i] = new int[] {i, (i + 1) % 6, i % 2 == 0 ? 2 : 1};
        }
        Molecule benzene = mol(new int[] {6, 6, 6, 6, 6, 6}, ring);
        c = charges(benzene);
        assertTrue(c.isArA(0));
        for (int i = 1; i < 6; i++) {
            assertEquals(c.getTotalCharge(0), c.getTotalCharge(i), 1e-9);
        }
        assertEquals(0, c.getAromaticRingCharge(3, 0), 1e-9);
        assertEquals(0, c.getAromaticSystemCharge(3, 2), 1e-9);
        assertTrue(Double.isNaN(charges(propane).getAromaticRingCharge(0, 0)));
    }

    @Test
    void semiAromaticRingsAreClassified() {
        // cyclopentadiene: one CH2 in an odd ring of sp2 carbons
        Molecule cp = mol(new int[] {6, 6, 6, 6, 6},
                new int[][] {{0, 1, 1}, {1, 2, 2}, {2, 3, 1}, {3, 4, 2}, {4, 0, 1}});
        Charge c = charges(cp);
        int ri = c.getNonARingIndex(0);
        assertEquals(300, c.isSemiAromaticRing(ri));
        assertEquals(1, c.getSemiAromaticAtomIndexes_r300()[0]);
        assertEquals(1, c.getSemiAromaticRingCount());
        // cyclopentadienone: one exocyclic C=O on a ring of sp2 carbons, the oxygen is flagged too
        Molecule cpo = mol(new int[] {6, 6, 6, 6, 6, 8},
                new int[][] {{0, 1, 1}, {1, 2, 2}, {2, 3, 1}, {3, 4, 2}, {4, 0, 1}, {0, 5, 2}});
        c = charges(cpo);
        assertEquals(4, c.isSemiAromaticRing(c.getNonARingIndex(0)));
        assertEquals(1, c.sAra[5]);
        c = charges(mol(new int[] {6, 6, 6}, new int[][] {{0, 1, 1}, {1, 2, 1}, {2, 0, 1}}));
        assertEquals(0, c.isSemiAromaticRing(c.getNonARingIndex(0)));
    }
}
