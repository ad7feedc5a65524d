package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.calculator.CalculatorError;
import beldetia.license.LicenseException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.junit.jupiter.api.Test;

class Fsp3CalculatorTest {

    /** Propene: one sp3 carbon of three. */
    private static Molecule propene() {
        Molecule m = new Molecule();
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom c3 = new MolAtom(6);
        m.add(c1);
        m.add(c2);
        m.add(c3);
        m.add(new MolBond(c1, c2, 2));
        m.add(new MolBond(c2, c3));
        return m;
    }

    @Test
    void calculateRefusesWithoutLicence() {
        LicenseException e = assertThrows(LicenseException.class,
                () -> new Fsp3Calculator().calculate(propene()));
        assertEquals("Geometry Plugin Group", e.getProduct());
    }

    @Test
    void fractionOfSp3Carbons() {
        assertEquals(1.0 / 3, new Fsp3Calculator().calcProperty(propene()), 1e-9);
    }

    @Test
    void invalidInputIsReported() {
        Fsp3Calculator calc = new Fsp3Calculator();
        assertEquals(List.of(), calc.check(propene()));
        Molecule m = propene();
        m.getAtom(0).setRgroup(1);
        List<CalculatorError> errors = calc.check(m);
        assertEquals(1, errors.size());
        assertEquals("Calculation result is not defined for molecules with R-groups.", errors.get(0).getMessage());
        assertEquals(1, calc.check(null).size());
    }
}
