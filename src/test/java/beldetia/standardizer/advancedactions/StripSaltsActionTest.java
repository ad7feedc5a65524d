package beldetia.standardizer.advancedactions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The salt stripping engine behind the licence check of the "stripsalts" action, with the
 * bundled salt dictionary.
 */
class StripSaltsActionTest {

    @Test
    void dictionarySaltsAreStripped() {
        // propan-1-ol . [Na+] . [Cl-]
        Molecule mol = new Molecule();
        for (int atno : new int[] {6, 6, 6, 8}) {
            mol.add(new MolAtom(atno));
        }
        for (int i = 0; i < 3; i++) {
            mol.add(new MolBond(mol.getAtom(i), mol.getAtom(i + 1)));
        }
        MolAtom sodium = new MolAtom(11);
        sodium.setCharge(1);
        mol.add(sodium);
        MolAtom chloride = new MolAtom(17);
        chloride.setCharge(-1);
        mol.add(chloride);

        new StripSaltsAction(Collections.emptyMap()).standardize1(mol);

        assertEquals(4, mol.getAtomCount());
        assertEquals("chloride", mol.getProperty("salt#1"));
        assertEquals("sodium", mol.getProperty("salt#2"));
    }
}
