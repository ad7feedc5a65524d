package beldetia.core.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class ElementalAnalysisCalcTest {

    @Test
    void formulaAndMassOfEthanolWithImplicitHydrogens() {
        Molecule m = new Molecule();
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom o = new MolAtom(8);
        m.add(c1);
        m.add(c2);
        m.add(o);
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, o));
        ElementalAnalysisCalc calc = new ElementalAnalysisCalc();
        calc.setMolecule(m);
        assertEquals("C2H6O", calc.formula());
        assertEquals(9, calc.atomCount());
        assertEquals(6, calc.atomCount(1));
        assertEquals(46.069, calc.mass(), 0.002);
        assertEquals(46.0419, calc.exactMass(), 0.0002);

        o.setMassno(18);
        calc.setMolecule(m);
        assertEquals("C2H6[18O]", calc.isotopeFormula());
        assertEquals(48.0462, calc.exactMass(), 0.0002);
    }

    @Test
    void formulaStringsComeOutInHillOrder() {
        ElementalAnalysisCalc calc = new ElementalAnalysisCalc();
        calc.setMolecule("CH3Br");
        assertEquals("CH3Br", calc.formula());
        calc.setMolecule("CH3.CH4");
        assertEquals("C2H7", calc.formula());
        assertEquals(2, calc.atomCount(6, 0));
    }

    @Test
    void isotopeDistributionOfAnAnionGivesMassOverAbsoluteCharge() throws Exception {
        ElementalAnalysisCalc calc = new ElementalAnalysisCalc();
        calc.setMolecule(MolImporter.importMol("CC([O-])=O"));
        assertEquals(59, calc.calcIsotopeDistribution(false).get(0).left().doubleValue(), 1e-9);
    }
}
