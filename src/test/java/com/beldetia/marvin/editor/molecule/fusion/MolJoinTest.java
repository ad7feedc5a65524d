package com.beldetia.marvin.editor.molecule.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class MolJoinTest {

    private static Molecule chain(double x0, int... atnos) {
        Molecule m = new Molecule();
        MolAtom prev = null;
        for (int i = 0; i < atnos.length; i++) {
            MolAtom a = new MolAtom(atnos[i], x0 + 1.54 * i, 0, 0);
            m.add(a);
            if (prev != null) {
                m.add(new MolBond(prev, a));
            }
            prev = a;
        }
        return m;
    }

    @Test
    void guestAtomOnHostAtomIsMergedIntoOneAtom() {
        // ethane, and a drawn C-O fragment whose carbon lies on the second carbon of the host;
        // as in the sketcher, the drawn fragment is already placed in the host molecule
        Molecule host = chain(0, 6, 6);
        Molecule guest = chain(1.54, 6, 8);
        host.fuse(guest);
        MolJoin join = MolJoin.builder()
                .setHostMolecule(host)
                .setGuestMolecule(guest)
                .setStickDistance(0.5)
                .setMergeDistance(0.1)
                .setViewTranformation(new CTransform3D())
                .createMolJoin();

        assertNotNull(join.join(guest, 0));

        // ethanol: the touching carbons became one atom
        assertEquals(3, host.getAtomCount());
        assertEquals(2, host.getBondCount());
        assertEquals(2, host.getAtom(1).getBondCount());
        assertEquals(8, host.getAtom(2).getAtno());
    }
}
