package beldetia.calculations.hydrogenize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class HydrogenizeTest {

    /** Ethanol, cleaned in 2D. */
    private static Molecule ethanol() {
        Molecule m = new Molecule();
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom o = new MolAtom(8);
        m.add(c1);
        m.add(c2);
        m.add(o);
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, o));
        Cleaner.clean(m, 2, null);
        return m;
    }

    @Test
    void explicitHydrogensAreAddedAndRemovedAgain() {
        Molecule m = ethanol();
        assertTrue(Hydrogenize.convertImplicitHToExplicit(m));
        assertEquals(9, m.getAtomCount());
        for (int i = 3; i < 9; i++) {
            assertEquals(1, m.getAtom(i).getAtno());
            assertTrue(m.getAtom(i).getBond(0).getLength() > 0.5);
        }
        assertTrue(Hydrogenize.convertExplicitHToImplicit(m));
        assertEquals(3, m.getAtomCount());
        assertEquals(3, m.getAtom(0).getImplicitHcount());
    }

    @Test
    void moleculeHydrogenizeFindsTheService() {
        Molecule m = ethanol();
        assertTrue(m.hydrogenize(true));
        assertEquals(9, m.getAtomCount());
        assertTrue(m.hydrogenize(false));
        assertEquals(3, m.getAtomCount());
    }
}
