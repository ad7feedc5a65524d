package beldetia.calculations.clean;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.core.util.GeomUtil;
import beldetia.formats.MolImporter;
import beldetia.struc.AtomProperty;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;

import org.junit.jupiter.api.Test;

class CleanerTest {

    private static MolAtom atom(Molecule m, int atno) {
        MolAtom a = new MolAtom(atno);
        m.add(a);
        return a;
    }

    private static void ring(Molecule m, MolAtom... atoms) {
        for (int i = 0; i < atoms.length; i++) {
            m.add(new MolBond(atoms[i], atoms[(i + 1) % atoms.length]));
        }
    }

    /** Naphthalene (atoms 0-9) with a butyl chain (10-13) and a separate methanol (14-15), no coordinates. */
    private static Molecule butylnaphthaleneAndMethanol() {
        Molecule m = new Molecule();
        MolAtom[] c = new MolAtom[14];
        for (int i = 0; i < c.length; i++) {
            c[i] = atom(m, 6);
        }
        ring(m, c[0], c[1], c[2], c[3], c[4], c[5]);
        m.add(new MolBond(c[4], c[6]));
        m.add(new MolBond(c[6], c[7]));
        m.add(new MolBond(c[7], c[8]));
        m.add(new MolBond(c[8], c[9]));
        m.add(new MolBond(c[9], c[5]));
        for (int i = 10; i < 14; i++) {
            m.add(new MolBond(c[i - 1 == 9 ? 1 : i - 1], c[i]));
        }
        m.add(new MolBond(atom(m, 6), atom(m, 8)));
        return m;
    }

    private static void assertClean(Molecule m) {
        assertEquals(2, m.getDim());
        for (int i = 0; i < m.getBondCount(); i++) {
            assertEquals(1.54, m.getBond(i).getLength(), 0.03, "bond " + i);
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            for (int j = i + 1; j < m.getAtomCount(); j++) {
                assertTrue(m.getAtom(i).getLocation().distance(m.getAtom(j).getLocation()) > 0.7,
                        "atoms " + i + " and " + j);
            }
        }
    }

    @Test
    void cleanLaysOutRingsChainsAndFragments() {
        Molecule m = butylnaphthaleneAndMethanol();
        assertTrue(Cleaner.clean(m, 2, null));
        assertClean(m);
    }

    @Test
    void cleanKeepsTetrahedralAndDoubleBondStereo() {
        Molecule m = new Molecule();
        m.setDim(2);
        double[][] xy = {{0, 0}, {0, 1.54}, {-1.33, -0.77}, {1.33, -0.77}, {3, 3}, {4, 4}, {3, 5}, {4.5, 5.5}};
        int[] atnos = {6, 9, 17, 35, 6, 6, 6, 6};
        for (int i = 0; i < xy.length; i++) {
            m.add(new MolAtom(atnos[i], xy[i][0], xy[i][1], 0));
        }
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1 | MolBond.UP));
        int[][] bonds = {{0, 2}, {0, 3}, {3, 4}, {4, 5}, {6, 7}};
        for (int[] b : bonds) {
            m.add(new MolBond(m.getAtom(b[0]), m.getAtom(b[1])));
        }
        MolBond doubleBond = new MolBond(m.getAtom(5), m.getAtom(6), 2);
        m.add(doubleBond);
        int parity = m.getParity(0);
        int cisTrans = m.getStereo2(doubleBond);
        assertTrue(Cleaner.clean(m, 2, null));
        assertEquals(parity, m.getParity(0));
        assertEquals(cisTrans, m.getStereo2(doubleBond));
    }

    @Test
    void partialCleanKeepsFixedAtoms() {
        Molecule m = butylnaphthaleneAndMethanol();
        assertTrue(Cleaner.clean(m, 2, null));
        int[] fixed = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        DPoint3[] before = new DPoint3[fixed.length];
        for (int i : fixed) {
            before[i] = m.getAtom(i).getLocation();
        }
        for (int i = 10; i < m.getAtomCount(); i++) {
            m.getAtom(i).setXY(0, 0);
        }
        assertTrue(Cleaner.partialClean(m, 2, fixed, null));
        for (int i : fixed) {
            assertEquals(0, before[i].distance(m.getAtom(i).getLocation()), 1e-6);
        }
        assertClean(m);
    }

    @Test
    void partialCleanAroundFixedAtomsApartOrInFragments() {
        for (int[] fixed : new int[][] {{0}, {11}, {0, 3}, {0, 1, 14}}) {
            Molecule m = butylnaphthaleneAndMethanol();
            assertTrue(Cleaner.clean(m, 2, null));
            DPoint3[] before = new DPoint3[m.getAtomCount()];
            for (int i = 0; i < m.getAtomCount(); i++) {
                double x = m.getAtom(i).getX();
                double y = m.getAtom(i).getY();
                m.getAtom(i).setXY(0.6 * x - 0.8 * y + 3, 0.8 * x + 0.6 * y - 2);
                before[i] = m.getAtom(i).getLocation();
            }
            assertTrue(Cleaner.partialCleanWithStereo(m, 2, fixed, ""));
            for (int i : fixed) {
                assertEquals(0, before[i].distance(m.getAtom(i).getLocation()), 1e-6);
            }
            assertClean(m);
        }
    }

    @Test
    void cleanOfASelectionKeepsTheRadicalOfTheMolecule() {
        Molecule m = butylnaphthaleneAndMethanol();
        assertTrue(Cleaner.clean(m, 2, null));
        m.getAtom(13).setRadicalValue(AtomProperty.Radical.MONOVALENT);
        SelectionMolecule selection = new SelectionMolecule();
        selection.add(m.getAtom(12));
        selection.add(m.getAtom(13));
        Cleaner.clean(selection, 2, null);
        assertEquals(AtomProperty.Radical.MONOVALENT, m.getAtom(13).getRadicalValue());
    }

    @Test
    void templatePlacesTheAtomsItMatches() {
        Molecule template = new Molecule();
        MolAtom[] t = new MolAtom[6];
        for (int i = 0; i < 6; i++) {
            t[i] = new MolAtom(6, 10 + 1.54 * Math.cos(i * Math.PI / 3), 5 + 1.54 * Math.sin(i * Math.PI / 3), 0);
            template.add(t[i]);
        }
        ring(template, t);
        template.setDim(2);
        Molecule m = new Molecule();
        MolAtom[] c = new MolAtom[6];
        for (int i = 0; i < 6; i++) {
            c[i] = atom(m, 6);
        }
        ring(m, c);
        m.add(new MolBond(c[2], atom(m, 8)));
        int[] map = new int[6];
        assertTrue(Cleaner.partialClean(m, template, map, null));
        for (int i = 0; i < 6; i++) {
            assertTrue(map[i] >= 0 && map[i] < 6);
            assertArrayEquals(new double[] {t[i].getX(), t[i].getY()},
                    new double[] {m.getAtom(map[i]).getX(), m.getAtom(map[i]).getY()}, 1e-6);
        }
        assertEquals(1.54, m.getBond(6).getLength(), 0.03);
    }

    @Test
    void clean3DGivesNonFlatCoordinates() {
        Molecule m = new Molecule();
        MolAtom center = atom(m, 6);
        for (int i = 0; i < 4; i++) {
            m.add(new MolBond(center, atom(m, 6)));
        }
        assertTrue(Cleaner.clean(m, 3, null));
        assertEquals(3, m.getDim());
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < m.getAtomCount(); i++) {
            minZ = Math.min(minZ, m.getAtom(i).getZ());
            maxZ = Math.max(maxZ, m.getAtom(i).getZ());
        }
        assertTrue(maxZ - minZ > 0.5);
        assertEquals(1.54, m.getBond(0).getLength(), 0.1);
    }

    @Test
    void clean3DKeepsTheConfigurationOfAlanine() throws Exception {
        Molecule m = MolImporter.importMol("C[C@@H](C(=O)O)N");
        int parity = m.getLocalParity(1);
        assertTrue(Cleaner.clean(m, 3, null));
        assertEquals(parity, m.getLocalParity(1));
    }

    @Test
    void clean3DOfWaterWithExplicitHydrogens() {
        Molecule m = new Molecule();
        MolAtom o = atom(m, 8);
        m.add(new MolBond(o, atom(m, 1)));
        m.add(new MolBond(o, atom(m, 1)));
        assertTrue(Cleaner.clean(m, 3, null));
        assertEquals(1.0, m.getBond(0).getLength(), 0.1);
        assertEquals(1.0, m.getBond(1).getLength(), 0.1);
        assertTrue(m.getAtom(1).getLocation().distance(m.getAtom(2).getLocation()) > 1.4);
    }

    @Test
    void angleDifferencesReorderTheGivenBondIndicesIntoTheirAngularOrder() {
        int[] bi = {5, 6, 7};
        double[] diffs = GeomUtil.calcAngleDiffs(new double[] {Math.PI / 2, 0, Math.PI}, bi, null);
        assertArrayEquals(new double[] {Math.PI / 2, Math.PI / 2, Math.PI}, diffs, 1e-9);
        assertArrayEquals(new int[] {6, 5, 7}, bi);
    }

    @Test
    void moleculeCleanFindsTheCleanerService() {
        Molecule m = butylnaphthaleneAndMethanol();
        assertTrue(m.clean(2, null));
        assertClean(m);
    }
}
