package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import org.junit.jupiter.api.Test;

class EnhStereoConverterTest {

    /** Two wedged bromochlorofluoromethane centres, the first one already in an OR group. */
    private static Molecule twoCentres() {
        Molecule m = new Molecule();
        m.setDim(2);
        for (int k = 0; k < 2; k++) {
            double x = 5 * k;
            MolAtom c = new MolAtom(6, x, 0, 0);
            MolAtom f = new MolAtom(9, x, 1.54, 0);
            MolAtom cl = new MolAtom(17, x - 1.33, -0.77, 0);
            MolAtom br = new MolAtom(35, x + 1.33, -0.77, 0);
            m.add(c);
            m.add(f);
            m.add(cl);
            m.add(br);
            m.add(new MolBond(c, f, 1 | MolBond.UP));
            m.add(new MolBond(c, cl));
            m.add(new MolBond(c, br));
        }
        m.getAtom(0).setStereoGroupType(StereoConstants.STGRP_OR);
        m.getAtom(0).setStereoGroupNumber(1);
        return m;
    }

    @Test
    void ungroupedCentresGetANewGroup() {
        Molecule m = twoCentres();
        EnhStereoConverter.convert(m, StereoConstants.STGRP_AND);
        assertEquals(StereoConstants.STGRP_OR, m.getAtom(0).getStereoGroupType());
        assertEquals(StereoConstants.STGRP_AND, m.getAtom(4).getStereoGroupType());
        assertEquals(2, m.getAtom(4).getStereoGroupNumber());

        Molecule abs = twoCentres();
        EnhStereoConverter.convertToAbs(abs);
        assertEquals(StereoConstants.STGRP_ABS, abs.getAtom(4).getStereoGroupType());
    }
}
