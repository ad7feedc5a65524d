package com.beldetia.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TransformerTest {

    /** a chain of the given elements joined by single bonds */
    private static Molecule chain(int... atnos) {
        Molecule m = new Molecule();
        for (int i = 0; i < atnos.length; i++) {
            m.add(new MolAtom(atnos[i], 1.54 * i, 0, 0));
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i)));
            }
        }
        return m;
    }

    /** C-Cl >> C-O */
    private static RxnMolecule substitution() {
        RxnMolecule schema = new RxnMolecule();
        schema.addComponent(chain(6, 17), 0);
        schema.addComponent(chain(6, 8), 1);
        return schema;
    }

    @Test
    void substitutionReplacesTheChlorineOfTheReactant() {
        RxnMolecule schema = substitution();
        // chloroethane
        Molecule target = chain(6, 6, 17);
        MolAtom reactingCarbon = target.getAtom(1);

        Set<MolAtom> changed = new Transformer(schema).transform(target);

        // ethanol
        assertEquals(3, target.getAtomCount());
        assertEquals(2, target.getBondCount());
        MolAtom oxygen = target.atoms().stream().filter(a -> a.getAtno() == 8).findFirst().orElseThrow();
        assertTrue(target.atoms().stream().noneMatch(a -> a.getAtno() == 17));
        assertTrue(oxygen.getBondTo(reactingCarbon) != null);
        assertEquals(1, oxygen.getImplicitHcount());
        assertTrue(changed.contains(oxygen) && changed.contains(reactingCarbon));
        // the atom maps the transformation used are not left on the target
        assertTrue(target.atoms().stream().allMatch(a -> a.getAtomMap() == 0));
    }

    @Test
    void markushTargetIsTransformedInEveryPart() {
        // ethyl-R1, R1 being chloromethyl: only the R-group member holds a hit
        RgMolecule target = new RgMolecule();
        Molecule root = chain(6, 6);
        MolAtom r1 = new MolAtom(134, 3.08, 0, 0);
        r1.setRgroup(1);
        root.add(r1);
        root.add(new MolBond(root.getAtom(1), r1));
        target.setRoot(root);
        Molecule member = chain(6, 17);
        target.addRgroup(1, member);

        Set<MolAtom> changed = new Transformer(substitution()).transform(target);

        MolAtom oxygen = member.atoms().stream().filter(a -> a.getAtno() == 8).findFirst().orElseThrow();
        assertEquals(2, member.getAtomCount());
        assertTrue(changed.contains(oxygen));
        assertEquals(3, root.getAtomCount());
    }
}
