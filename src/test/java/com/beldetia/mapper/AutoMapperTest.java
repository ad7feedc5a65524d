package com.beldetia.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import org.junit.jupiter.api.Test;

class AutoMapperTest {

    /** a chain of the given elements joined by bonds of the given orders */
    private static Molecule chain(int[] atnos, int... orders) {
        Molecule m = new Molecule();
        for (int i = 0; i < atnos.length; i++) {
            m.add(new MolAtom(atnos[i], 1.54 * i, 0, 0));
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i), orders[i - 1]));
            }
        }
        return m;
    }

    private static RxnMolecule reaction(Molecule reactant, Molecule product) {
        RxnMolecule rxn = new RxnMolecule();
        rxn.addComponent(reactant, 0);
        rxn.addComponent(product, 1);
        return rxn;
    }

    @Test
    void oxidationMapsEveryAtomToItsCounterpart() {
        // ethanol >> acetaldehyde, the product written in reverse order: O=C-C
        Molecule ethanol = chain(new int[] {6, 6, 8}, 1, 1);
        Molecule acetaldehyde = chain(new int[] {8, 6, 6}, 2, 1);
        AutoMapper mapper = new AutoMapper();

        assertTrue(mapper.map(reaction(ethanol, acetaldehyde)));

        for (int i = 0; i < 3; i++) {
            assertTrue(ethanol.getAtom(i).getAtomMap() > 0);
            assertEquals(ethanol.getAtom(i).getAtomMap(), acetaldehyde.getAtom(2 - i).getAtomMap());
        }
    }

    @Test
    void stylesDecideWhichAtomsAreNumbered() {
        // ethanol >> methyl ethyl ether: the methyl carbon has no counterpart, only the oxygen changes
        Molecule ethanol = chain(new int[] {6, 6, 8}, 1, 1);
        Molecule ether = chain(new int[] {6, 6, 8, 6}, 1, 1, 1);
        RxnMolecule rxn = reaction(ethanol, ether);

        AutoMapper.mapReaction(new AutoMapper.Options().setMappingStyle(Mapper.MappingStyle.COMPLETE)
                .setMarkBonds(true), rxn);
        assertEquals(ethanol.getAtom(2).getAtomMap(), ether.getAtom(2).getAtomMap());
        assertTrue(ether.getAtom(3).getAtomMap() > 3);
        assertEquals(0x2000, ether.getBond(2).getFlags() & MolBond.REACTING_CENTER_MASK);
        assertEquals(0, ether.getBond(0).getFlags() & MolBond.REACTING_CENTER_MASK);

        AutoMapper.mapReaction(new AutoMapper.Options().setMappingStyle(Mapper.MappingStyle.MATCHING), rxn);
        assertEquals(0, ether.getAtom(3).getAtomMap());
        assertNotEquals(0, ether.getAtom(0).getAtomMap());

        AutoMapper.mapReaction(new AutoMapper.Options().setMappingStyle(Mapper.MappingStyle.CHANGING), rxn);
        assertEquals(ethanol.getAtom(2).getAtomMap(), ether.getAtom(2).getAtomMap());
        assertNotEquals(0, ether.getAtom(2).getAtomMap());
        assertEquals(0, ether.getAtom(0).getAtomMap());
        assertEquals(0, ethanol.getAtom(1).getAtomMap());
    }

    @Test
    void keptMappingIsRespectedAndDuplicatesAreDropped() {
        // the user maps the terminal carbons crosswise; a duplicate number on the reactant side is invalid
        Molecule r = chain(new int[] {6, 6, 8}, 1, 1);
        Molecule p = chain(new int[] {6, 6, 8}, 1, 1);
        r.getAtom(0).setAtomMap(7);
        p.getAtom(0).setAtomMap(7);
        r.getAtom(1).setAtomMap(3);
        r.getAtom(2).setAtomMap(3);
        AutoMapper mapper = new AutoMapper();
        mapper.setKeepMapping(true);

        mapper.map(reaction(r, p));

        assertEquals(7, r.getAtom(0).getAtomMap());
        assertEquals(7, p.getAtom(0).getAtomMap());
        assertTrue(r.getAtom(1).getAtomMap() > 7);
        assertEquals(r.getAtom(1).getAtomMap(), p.getAtom(1).getAtomMap());
        assertEquals(r.getAtom(2).getAtomMap(), p.getAtom(2).getAtomMap());
    }
}
