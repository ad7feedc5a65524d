package beldetia.calculations.clean.fixers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class Fixer2DTest {

    @Test
    void fixStructureMendsAStretchedBond() {
        Molecule m = new Molecule();
        MolAtom[] ring = new MolAtom[6];
        for (int i = 0; i < 6; i++) {
            ring[i] = new MolAtom(6);
            m.add(ring[i]);
        }
        for (int i = 0; i < 6; i++) {
            m.add(new MolBond(ring[i], ring[(i + 1) % 6]));
        }
        MolAtom c = new MolAtom(6);
        MolAtom o = new MolAtom(8);
        m.add(c);
        m.add(o);
        m.add(new MolBond(ring[0], c));
        MolBond stretched = new MolBond(c, o);
        m.add(stretched);
        Cleaner.clean(m, 2, null);
        assertEquals(0, MoleculeCheckerFixer.checkBondAngles(m).getWrongAngleCount());
        // turned off the cleaner's orientation, which the fixer keeps
        CTransform3D turn = new CTransform3D();
        turn.setRotation(0, 0, 1, 0.5);
        m.transform(turn);
        DPoint3 ringAtom = ring[3].getLocation();
        o.setXY(c.getX() + 2 * (o.getX() - c.getX()), c.getY() + 2 * (o.getY() - c.getY()));
        assertEquals(1, MoleculeCheckerFixer.checkBondLengths(m).getWrongBondCount());

        Fixer2D.fixStructure(m);

        assertEquals(1.54, stretched.getLength(), 0.03);
        assertEquals(0, ringAtom.distance(ring[3].getLocation()), 0.01);
        assertEquals(0, MoleculeCheckerFixer.checkBondLengths(m).getWrongBondCount());
    }
}
