package com.beldetia.search.mcs.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.junit.jupiter.api.Test;

class BondGraphUtilTest {

    @Test
    void bondDistancesFollowSharedAtomsAndStopAtFragmentsAndLimit() {
        // butane chain (bonds 0, 1, 2) and a separate ethane (bond 3)
        Molecule m = new Molecule();
        for (int i = 0; i < 6; i++) {
            m.add(new MolAtom(6));
        }
        for (int i = 0; i < 3; i++) {
            m.add(new MolBond(m.getAtom(i), m.getAtom(i + 1)));
        }
        m.add(new MolBond(m.getAtom(4), m.getAtom(5)));

        int[][] dist = BondGraphUtil.getDistanceMatrix(m, Integer.MAX_VALUE);
        assertArrayEquals(new int[] {0, 1, 2, -1}, dist[0]);
        assertArrayEquals(new int[] {-1, -1, -1, 0}, dist[3]);
        assertArrayEquals(new int[] {0, 1, -1, -1}, BondGraphUtil.getDistanceMatrix(m, 1)[0]);
        assertEquals(List.of(m.getBond(0), m.getBond(2)), BondGraphUtil.getNeighboringBonds(m.getBond(1)));
    }
}
