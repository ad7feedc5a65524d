package beldetia.marvin.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class CalculatorPluginTest {

    /** Naphthalene in Kekule form; with {@code extra}, a separate methane follows it. */
    static Molecule naphthalene(boolean extra) {
        Molecule m = new Molecule();
        MolAtom[] a = new MolAtom[10];
        for (int i = 0; i < 10; i++) {
            a[i] = new MolAtom(6);
            m.add(a[i]);
        }
        int[][] bonds = {{0, 1, 2}, {1, 2, 1}, {2, 3, 2}, {3, 4, 1}, {4, 5, 2}, {5, 0, 1},
            {4, 6, 1}, {6, 7, 2}, {7, 8, 1}, {8, 9, 2}, {9, 3, 1}};
        for (int[] b : bonds) {
            m.add(new MolBond(a[b[0]], a[b[1]], b[2]));
        }
        if (extra) {
            m.add(new MolAtom(6));
        }
        return m;
    }

    static Molecule ethanol() {
        Molecule m = new Molecule();
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom o = new MolAtom(8);
        m.add(c1);
        m.add(c2);
        m.add(o);
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, o));
        return m;
    }

    @Test
    void licensedPluginRefusesNamingItsProduct() throws PluginException {
        StructuralFrameworksPlugin plugin = new StructuralFrameworksPlugin();
        plugin.setMolecule(ethanol());
        LicenseException e = assertThrows(LicenseException.class, plugin::run);
        assertEquals("Structural Frameworks Plugin", e.getProduct());
    }

    @Test
    void topologyAnalysisCountsRingsAndMapsAtoms() throws PluginException {
        TopologyAnalyserPlugin plugin = new TopologyAnalyserPlugin();
        plugin.setMolecule(naphthalene(true));
        plugin.run();
        assertEquals(2, plugin.getRingCount());
        assertEquals(2, plugin.getAromaticRingCount());
        assertEquals(2, plugin.getFusedAromaticRingCount());
        assertEquals(1, plugin.getRingSystemCount());
        assertEquals(2, plugin.getRingCountOfAtom(3));
        assertEquals(0, plugin.getRingCountOfAtom(10));

        // in single fragment mode only the largest fragment is calculated
        Properties p = new Properties();
        p.setProperty("single", "true");
        plugin.setParameters(p);
        plugin.setMolecule(naphthalene(true));
        assertEquals(11, plugin.getAtomCount());
        assertEquals(-1, plugin.getRingCountOfAtom(10));
        assertEquals("2", plugin.getResultAsString("ringcount", 0, plugin.getResult("ringcount", 0)));
    }

    @Test
    void rgroupInputIsRejected() {
        Molecule m = ethanol();
        m.getAtom(0).setRgroup(1);
        assertThrows(PluginException.class, () -> new TopologyAnalyserPlugin().setMolecule(m));
    }

    @Test
    void bondsBesideTripleBondsAreNotRotatable() throws Exception {
        TopologyAnalyserPlugin plugin = new TopologyAnalyserPlugin();
        plugin.setMolecule(MolImporter.importMol("CCC#CCC"));
        plugin.run();
        assertEquals(0, plugin.getRotatableBondCount());
        plugin.setMolecule(MolImporter.importMol("N#Cc1ccccc1"));
        plugin.run();
        assertEquals(0, plugin.getRotatableBondCount());
    }

    @Test
    void distanceCountIsCalculatedForTheAtomsPair() throws PluginException {
        TopologyAnalyserPlugin plugin = new TopologyAnalyserPlugin();
        Properties p = new Properties();
        p.setProperty("type", "distanceCount");
        p.setProperty("atoms", "1-2");
        plugin.setParameters(p);
        plugin.setMolecule(ethanol());
        assertEquals(1, plugin.getResult(plugin.getResultTypes()[0], 0));
    }

    @Test
    void atomicPolarizabilityIsGivenOnThe3DPath() throws PluginException {
        PolarizabilityPlugin flat = new PolarizabilityPlugin();
        flat.setMolecule(ethanol());
        PolarizabilityPlugin plugin = new PolarizabilityPlugin();
        plugin.setGeom3D(true);
        plugin.setMolecule(ethanol());
        assertEquals(flat.getResult("atomic", 2), plugin.getResult("atomic", 2));
    }

    @Test
    void structuralFrameworksResultUsesTheSetFormat() throws PluginException {
        StructuralFrameworksPlugin plugin = new StructuralFrameworksPlugin();
        plugin.setFormat("smiles");
        assertEquals("CCO", plugin.getResultAsString("structure", 0, ethanol()).trim());
    }
}
