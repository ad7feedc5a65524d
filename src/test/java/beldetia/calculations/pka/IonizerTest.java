package beldetia.calculations.pka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

/**
 * The pKa engine behind the licence check of the pKa plugins.
 */
class IonizerTest {

    private static final int N = 3; // the nitrogen of c1ccncc1

    private static Ionizer pyridine() throws Exception {
        Molecule m = MolImporter.importMol("c1ccncc1");
        m.aromatize();
        Ionizer ionizer = new Ionizer();
        ionizer.setMolecule(m);
        ionizer.calculatepKa();
        return ionizer;
    }

    @Test
    void pyridineNitrogenIsABasicCentre() throws Exception {
        Ionizer ionizer = pyridine();
        assertFalse(ionizer.getCriticalErrorFlag());
        assertEquals(1, ionizer.getIonizableAtomCount());
        assertEquals(Ionizer.BASIC, ionizer.getpKaType(N));
        assertTrue(Double.isNaN(ionizer.getpKa(N, Ionizer.ACIDIC)));
        double pKa = ionizer.getpKa(N, Ionizer.BASIC);
        assertTrue(pKa > 0 && pKa < 14, "pKa " + pKa);
        // neutral form and pyridinium
        assertEquals(2, ionizer.getMicroSpeciesCount());
        assertEquals(2, ionizer.getMacroSpeciesCount());
    }

    @Test
    void majorMicrospeciesFollowsThePH() throws Exception {
        Ionizer ionizer = pyridine();
        double pKa = ionizer.getpKa(N, Ionizer.BASIC);

        ionizer.calcMsDistribution(pKa - 2);
        assertEquals(1, ionizer.getMainMicroSpecies().getAtom(N).getCharge());
        assertEquals(99.0, ionizer.getSortedMsDistribution(0), 0.1);

        ionizer.calcMsDistribution(pKa + 2);
        assertEquals(0, ionizer.getMainMicroSpecies().getAtom(N).getCharge());

        // at the pKa both forms are half
        ionizer.calcMsDistribution(pKa);
        assertEquals(50.0, ionizer.getSortedMsDistribution(0), 1e-6);

        // the distribution over the default pH range sums to 100 at every point
        double[] acid = ionizer.getMspH(0);
        double[] base = ionizer.getMspH(1);
        assertEquals(ionizer.getpH().length, acid.length);
        for (int i = 0; i < acid.length; i++) {
            assertEquals(100.0, acid[i] + base[i], 1e-9);
        }
    }

    @Test
    void explicitHydrogenOfAnEarlierCentreLeavesTheLaterCentreUnchanged() throws Exception {
        Ionizer implicitH = new Ionizer();
        implicitH.setMolecule(MolImporter.importMol("OC(=O)CC(O)=O"));
        implicitH.calculatepKa();
        Ionizer explicitH = new Ionizer();
        explicitH.setMolecule(MolImporter.importMol("[H]OC(=O)CC(O)=O"));
        explicitH.calculatepKa();
        // the second carboxylic oxygen is atom 5 without and atom 6 with the explicit hydrogen
        assertEquals(implicitH.getpKa(5, Ionizer.ACIDIC), explicitH.getpKa(6, Ionizer.ACIDIC), 1e-9);
    }
}
