package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class HBondViewerTest {

    /** Two water molecules; the first donates a hydrogen to the second when they are close. */
    private static Molecule waterDimer(double oxygenDistance) {
        Molecule m = new Molecule();
        m.setDim(3);
        double[][] xyz = {{0, 0, 0}, {0.96, 0, 0}, {-0.24, 0.93, 0},
            {oxygenDistance, 0, 0}, {oxygenDistance + 0.24, 0.93, 0}, {oxygenDistance + 0.24, -0.93, 0}};
        int[] atno = {8, 1, 1, 8, 1, 1};
        MolAtom[] a = new MolAtom[6];
        for (int i = 0; i < 6; i++) {
            a[i] = new MolAtom(atno[i], xyz[i][0], xyz[i][1], xyz[i][2]);
            m.add(a[i]);
        }
        m.add(new MolBond(a[0], a[1]));
        m.add(new MolBond(a[0], a[2]));
        m.add(new MolBond(a[3], a[4]));
        m.add(new MolBond(a[3], a[5]));
        return m;
    }

    @Test
    void findsTheHydrogenBondOnlyWhenClose() {
        HBondViewer viewer = new HBondViewer();
        viewer.setTakeConformers(false);
        viewer.setMolecule(waterDimer(2.9));
        viewer.calcDACouples();
        assertEquals(1, viewer.getConformerCount());
        assertEquals(1, viewer.getHBondCountOfConformer(0));
        assertArrayEquals(new int[] {3, 1}, viewer.getADCoupleOfConformer(0, 0));

        viewer.setMolecule(waterDimer(4.0));
        viewer.calcDACouples();
        assertEquals(0, viewer.getConformerCount());
    }
}
