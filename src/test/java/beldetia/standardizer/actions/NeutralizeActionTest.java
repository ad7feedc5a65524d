package beldetia.standardizer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.standardizer.Changes;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The neutralization engine behind the licence check of the "neutralize" action.
 */
class NeutralizeActionTest {

    @Test
    void chargedAtomsAreNeutralizedAndChargePairsKept() {
        // acetate anion: C-C(=O)[O-]
        Molecule acetate = new Molecule();
        for (int atno : new int[] {6, 6, 8, 8}) {
            acetate.add(new MolAtom(atno));
        }
        acetate.add(new MolBond(acetate.getAtom(0), acetate.getAtom(1)));
        acetate.add(new MolBond(acetate.getAtom(1), acetate.getAtom(2), 2));
        acetate.add(new MolBond(acetate.getAtom(1), acetate.getAtom(3)));
        acetate.getAtom(3).setCharge(-1);

        Changes changes = new NeutralizeAction(Collections.emptyMap()).standardize1(acetate);
        assertTrue(changes.isModified());
        assertEquals(0, acetate.getAtom(3).getCharge());
        assertEquals(1, acetate.getAtom(3).getImplicitHcount());

        // nitro group C[N+](=O)[O-]: neighbouring opposite charges stay
        Molecule nitro = new Molecule();
        for (int atno : new int[] {6, 7, 8, 8}) {
            nitro.add(new MolAtom(atno));
        }
        nitro.add(new MolBond(nitro.getAtom(0), nitro.getAtom(1)));
        nitro.add(new MolBond(nitro.getAtom(1), nitro.getAtom(2), 2));
        nitro.add(new MolBond(nitro.getAtom(1), nitro.getAtom(3)));
        nitro.getAtom(1).setCharge(1);
        nitro.getAtom(3).setCharge(-1);
        Changes unchanged = new NeutralizeAction(Collections.emptyMap()).standardize1(nitro);
        assertTrue(unchanged == null || !unchanged.isModified());
        assertEquals(-1, nitro.getAtom(3).getCharge());
    }
}
