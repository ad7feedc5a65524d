package beldetia.calculations.hydrogenize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;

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

    @Test
    void polymerEndHydrogenSurvivesRemovalOfOtherHydrogens() {
        // H-CH2-[CH2-CH2]n-H: the H before the repeating unit is removed, the end H is kept
        Molecule m = new Molecule();
        MolAtom h = new MolAtom(1);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom c3 = new MolAtom(6);
        MolAtom end = new MolAtom(1);
        for (MolAtom a : new MolAtom[] {h, c1, c2, c3, end}) {
            m.add(a);
        }
        m.add(new MolBond(h, c1));
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, c3));
        m.add(new MolBond(c3, end));
        Sgroup sru = SgroupFactory.createSgroup(m, SgroupType.SRU);
        sru.add(c2);
        sru.add(c3);
        m.addSgroup(sru, true);

        m.implicitizeHydrogens(0);
        assertEquals(4, m.getAtomCount());
        assertEquals(1, end.getAtno());
    }
}
