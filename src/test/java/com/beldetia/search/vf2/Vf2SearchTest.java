package com.beldetia.search.vf2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class Vf2SearchTest {

    /** Six-membered carbon ring with alternating double bonds (aromatized) or all single bonds. */
    static Molecule ring(boolean benzene, boolean methyl) {
        Molecule m = new Molecule();
        m.setDim(2);
        for (int i = 0; i < 6; i++) {
            m.add(new MolAtom(6, Math.cos(i * Math.PI / 3), Math.sin(i * Math.PI / 3), 0));
        }
        for (int i = 0; i < 6; i++) {
            m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), benzene && i % 2 == 0 ? 2 : 1));
        }
        if (methyl) {
            m.add(new MolAtom(6, 2, 0, 0));
            m.add(new MolBond(m.getAtom(0), m.getAtom(6)));
        }
        if (benzene) {
            m.aromatize();
        }
        return m;
    }

    /** Bromochlorofluoromethane, (R) with the fluorine wedged up, (S) with it wedged down. */
    private static Molecule halomethane(int wedge, boolean reversedOrder) {
        Molecule m = new Molecule();
        m.setDim(2);
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom f = new MolAtom(9, 0, 1.54, 0);
        MolAtom cl = new MolAtom(17, -1.33, -0.77, 0);
        MolAtom br = new MolAtom(35, 1.33, -0.77, 0);
        for (MolAtom a : reversedOrder ? List.of(br, cl, f, c) : List.of(c, f, cl, br)) {
            m.add(a);
        }
        m.add(new MolBond(c, f, 1 | wedge));
        m.add(new MolBond(c, cl));
        m.add(new MolBond(c, br));
        return m;
    }

    @Test
    void findsBenzeneInTolueneWithEveryHitButNotInCyclohexane() {
        Molecule benzene = ring(true, false);
        Vf2Search search = new Vf2Search();
        search.setQuery(benzene);
        search.setTarget(ring(true, true));
        assertTrue(search.isMatching());
        List<int[]> hits = search.findAllHits();
        assertEquals(1, hits.size());
        int[] atoms = hits.get(0).clone();
        Arrays.sort(atoms);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, atoms);

        Vf2Search ordered = new Vf2Search(new Vf2SearchOptions.Builder().orderSensitive(true).build());
        ordered.setMolecules(benzene, ring(true, true));
        assertEquals(12, ordered.findAllHits().size());

        search.setTarget(ring(false, false));
        assertFalse(search.isMatching());
        assertFalse(search.hasNextHit());
    }

    @Test
    void stereoSpecificSearchTellsRFromS() {
        Molecule r = halomethane(MolBond.UP, false);
        Molecule s = halomethane(MolBond.DOWN, false);
        Vf2Search search = new Vf2Search();
        search.setQuery(r);
        search.setTarget(halomethane(MolBond.UP, true));
        assertTrue(search.isMatching());
        search.setTarget(s);
        assertFalse(search.isMatching());

        Vf2Search ignoring = new Vf2Search(new Vf2SearchOptions.Builder()
                .tetrahedralStereoMatching(MatchingMode.IGNORED).build());
        ignoring.setMolecules(r, s);
        assertTrue(ignoring.isMatching());
    }

    @Test
    void twoAtomOrdersOfOneMoleculeAreDuplicates() {
        assertTrue(Vf2Search.areDuplicates(halomethane(MolBond.UP, false), halomethane(MolBond.UP, true)));
        assertFalse(Vf2Search.areDuplicates(halomethane(MolBond.UP, false), halomethane(MolBond.DOWN, true)));
        assertFalse(Vf2Search.areDuplicates(ring(true, false), ring(false, false)));
    }
}
