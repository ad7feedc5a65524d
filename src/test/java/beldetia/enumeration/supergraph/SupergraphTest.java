package beldetia.enumeration.supergraph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.enumeration.supergraph.util.SupergraphBondClassifier;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.junit.jupiter.api.Test;

class SupergraphTest {

    /** cyclopropane with R1 on its first atom; R1 = O or N-C, attached at the first atom */
    private static RgMolecule markush(boolean attachAmine) {
        Molecule root = new Molecule();
        MolAtom[] c = {new MolAtom(6), new MolAtom(6), new MolAtom(6)};
        MolAtom r = new MolAtom(134);
        r.setRgroup(1);
        for (MolAtom a : c) {
            root.add(a);
        }
        root.add(r);
        root.add(new MolBond(c[0], c[1]));
        root.add(new MolBond(c[1], c[2]));
        root.add(new MolBond(c[2], c[0]));
        root.add(new MolBond(c[0], r));
        RgMolecule rg = new RgMolecule(root);
        Molecule oxygen = new Molecule();
        MolAtom o = new MolAtom(8);
        o.setAttach(1);
        oxygen.add(o);
        rg.addRgroup(1, oxygen);
        Molecule amine = new Molecule();
        MolAtom n = new MolAtom(7);
        n.setAttach(attachAmine ? 1 : 0);
        MolAtom c2 = new MolAtom(6);
        amine.add(n);
        amine.add(c2);
        amine.add(new MolBond(n, c2));
        rg.addRgroup(1, amine);
        return rg;
    }

    @Test
    void membersHangOnTheScaffoldAndAHitSelectsTheExpansion() throws SupergraphException {
        RgMolecule markush = markush(true);
        assertTrue(Supergraph.isMarkushMolecule(markush));
        Supergraph sg = new Supergraph(markush);
        // C C C | O | N C
        assertEquals(6, sg.getAtomCount());
        assertEquals(3 + 1 + 1 + 1, sg.getBondCount());
        assertTrue(sg.hasExpandedMarkushFeature(false));
        // the nitrogen: reached through the R-atom (graph union index 3), member of R1
        assertArrayEquals(new int[] {3, 5}, sg.getGraphUnionWalk(4));
        assertEquals(1, sg.getGroup(4));
        assertEquals(3, sg.getParentID(4));

        SupergraphBondClassifier rings = new SupergraphBondClassifier();
        rings.classify(sg);
        assertTrue(rings.isRingAtom(0));
        assertTrue(rings.isRingBond(0, 1));
        assertFalse(rings.isRingAtom(4));
        assertFalse(rings.isRingBond(0, 4));

        // a hit on the ring carbon and the nitrogen chooses the amine member
        int[] hit = {0, 4};
        Molecule expanded = sg.expand(hit, true, false);
        assertEquals(5, expanded.getAtomCount());
        assertEquals(7, expanded.getAtom(hit[1]).getAtno());
        // without a member atom in the hit the first member is taken
        assertEquals(8, sg.expand(new int[] {0}, true, false).getAtom(3).getAtno());
    }

    @Test
    void memberWithoutAttachmentIsRefused() {
        assertThrows(SupergraphException.class, () -> new Supergraph(markush(false)));
    }
}
