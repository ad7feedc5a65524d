package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.license.LicenseException;
import beldetia.marvin.calculations.RefractivityPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class RefractivityTest {

    private static Molecule chain(int[] atnos, int[] bondTypes) {
        Molecule m = new Molecule();
        MolAtom prev = null;
        for (int i = 0; i < atnos.length; i++) {
            MolAtom a = new MolAtom(atnos[i]);
            m.add(a);
            if (prev != null) {
                m.add(new MolBond(prev, a, bondTypes[i - 1]));
            }
            prev = a;
        }
        return m;
    }

    private static double refractivity(Molecule m) {
        Refractivity r = new Refractivity();
        r.setMolecule(m);
        r.calcAtomicRefrac();
        return r.getRefractivity();
    }

    @Test
    void pluginRefusesWithoutLicence() throws PluginException {
        RefractivityPlugin plugin = new RefractivityPlugin();
        plugin.setMolecule(chain(new int[] {6, 6, 8}, new int[] {1, 1}));
        LicenseException e = assertThrows(LicenseException.class, plugin::run);
        assertEquals("Refractivity Plugin", e.getProduct());
    }

    @Test
    void molarRefractivityOfSmallMolecules() {
        // ethanol 12.93, acetone 16.2, benzene 26.3 (measured)
        assertEquals(12.96, refractivity(chain(new int[] {6, 6, 8}, new int[] {1, 1})), 0.01);
        Molecule acetone = chain(new int[] {6, 6, 6}, new int[] {1, 1});
        MolAtom o = new MolAtom(8);
        acetone.add(o);
        acetone.add(new MolBond(acetone.getAtom(1), o, 2));
        assertEquals(16.1, refractivity(acetone), 0.1);
        Molecule benzene = chain(new int[] {6, 6, 6, 6, 6, 6}, new int[] {2, 1, 2, 1, 2});
        benzene.add(new MolBond(benzene.getAtom(5), benzene.getAtom(0), 1));
        benzene.aromatize();
        assertEquals(26.31, refractivity(benzene), 0.01);
        assertTrue(Double.isNaN(refractivity(chain(new int[] {6, 14}, new int[] {1}))));
    }
}
