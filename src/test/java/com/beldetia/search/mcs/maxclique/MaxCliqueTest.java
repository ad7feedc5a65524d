package com.beldetia.search.mcs.maxclique;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.upperbound.StandardUpperBoundCalculator;
import com.beldetia.search.mcs.util.McsSearchUtil;
import com.beldetia.search.vf2.Vf2Matcher;

import org.junit.jupiter.api.Test;

/**
 * The rules behind the licence check of MaxCommonSubstructure, called directly.
 */
class MaxCliqueTest {

    /** Six-membered carbon ring, aromatic or saturated, optionally with a methyl group. */
    private static Molecule ring(boolean benzene, boolean methyl) {
        Molecule m = new Molecule();
        for (int i = 0; i < 6; i++) {
            m.add(new MolAtom(6));
        }
        for (int i = 0; i < 6; i++) {
            m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), benzene && i % 2 == 0 ? 2 : 1));
        }
        if (methyl) {
            m.add(new MolAtom(6));
            m.add(new MolBond(m.getAtom(0), m.getAtom(6)));
        }
        if (benzene) {
            m.aromatize();
        }
        return m;
    }

    @Test
    void upperBoundCountsMatchableBondPairs() {
        StandardUpperBoundCalculator calc = new StandardUpperBoundCalculator();
        Molecule toluene = ring(true, true);
        McsSearchOptions typed = McsSearchOptions.getDefault();
        assertEquals(6, calc.calculate(toluene, ring(true, false), typed));
        // only the methyl bond of toluene can pair with a single ring bond of cyclohexane
        assertEquals(1, calc.calculate(toluene, ring(false, false), typed));
        McsSearchOptions untyped = new McsSearchOptions.Builder().bondTypeMatching(false).build();
        assertEquals(6, calc.calculate(toluene, ring(false, false), untyped));
    }

    @Test
    void maxCliqueMapsTheAromaticRingOfTolueneOntoBenzene() {
        Vf2Matcher matcher = new Vf2Matcher(ring(true, true), ring(true, false),
                McsSearchUtil.createCompatibleSssSearchOptions(McsSearchOptions.getDefault()));
        MaxClique mc = new MaxClique(new ProductGraph(matcher));
        mc.setSizeLimit(6);
        mc.search();
        int size = 0;
        for (boolean b : mc.getClique()) {
            size += b ? 1 : 0;
        }
        assertEquals(6, size);
    }
}
