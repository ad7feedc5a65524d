package beldetia.standardizer.advancedactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.license.LicenseException;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The salt stripping engine behind the licence check of the "stripsalts" action, with the
 * bundled salt dictionary: its dictionary search needs the structure search licence, so it ends in
 * that refusal and leaves the molecule whole.
 */
class StripSaltsActionTest {

    @Test
    void dictionarySearchNeedsTheStructureSearchLicence() {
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

        LicenseException e = assertThrows(LicenseException.class,
                () -> new StripSaltsAction(Collections.emptyMap()).standardize1(mol));

        assertEquals("No valid license found for Structure Search.", e.getMessage());
        assertEquals(6, mol.getAtomCount());
    }
}
