package beldetia.struc.sgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SgroupType;

import org.junit.jupiter.api.Test;

class SuperatomSgroupTest {

    @Test
    void carboxylGroupContractsToOneAtomAndExpandsBack() {
        // acetic acid, the COOH atoms form the superatom S-group
        Molecule m = new Molecule();
        MolAtom me = new MolAtom(6, 0, 0, 0);
        MolAtom c = new MolAtom(6, 1.54, 0, 0);
        MolAtom o1 = new MolAtom(8, 2.31, 1.33, 0);
        MolAtom o2 = new MolAtom(8, 2.31, -1.33, 0);
        for (MolAtom a : new MolAtom[] {me, c, o1, o2}) {
            m.add(a);
        }
        MolBond cross = new MolBond(me, c);
        m.add(cross);
        m.add(new MolBond(c, o1, 2));
        m.add(new MolBond(c, o2));
        SuperatomSgroup sg = new SuperatomSgroup(m);
        sg.setSubscript("COOH");
        m.setSgroupParent(c, sg, true);
        m.setSgroupParent(o1, sg, true);
        m.setSgroupParent(o2, sg, true);
        sg.addAttachmentPoint(c, 1);

        assertTrue(m.contractSgroups());
        assertTrue(sg.isContracted());
        assertEquals(2, m.getAtomCount());
        assertEquals(1, m.getBondCount());
        SgroupAtom sa = sg.getSuperAtom();
        assertSame(sa, m.getAtom(m.indexOf(sa)));
        assertSame(sa, m.getBond(0).getOtherAtom(me));
        assertEquals("COOH", sa.getSymbol());

        assertTrue(m.expandSgroups());
        assertTrue(sg.isExpanded());
        assertEquals(4, m.getAtomCount());
        assertEquals(3, m.getBondCount());
        assertEquals(-1, m.indexOf(sa));
        assertEquals(1, me.getBondCount());
        assertSame(c, me.getBond(0).getOtherAtom(me));
        assertEquals(1, o2.getImplicitHcount());
    }

    @Test
    void starAtomsOfASingleAtomRepeatingUnitGoToOppositeSides() {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        m.add(c);
        RepeatingUnitSgroup sg = new RepeatingUnitSgroup(m, SgroupType.SRU);
        m.setSgroupParent(c, sg, true);
        sg.addStarAtoms();
        assertEquals(3, m.getAtomCount());
        assertEquals(2, c.getBondCount());
        DPoint3 p1 = c.getLigand(0).getLocation();
        DPoint3 p2 = c.getLigand(1).getLocation();
        assertEquals(2 * 1.54, p1.distance(p2), 1e-6);
    }
}
