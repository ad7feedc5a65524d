package com.beldetia.calculations.elemanal.formula.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class MolecularFormulaParserTest {

    @Test
    void readsWhatTheFormulaWrites() {
        for (String f : new String[] {"C2H6O", "2C2H6O.H2O", "[13C]H4", "C(CH3)4", "[Na+].Cl[+1]"}) {
            MolecularFormula mf = MolecularFormulaParser.parse(f);
            assertEquals(mf.toString(), MolecularFormulaParser.parse(mf.toString()).toString(), f);
        }
        MolecularFormula mf = MolecularFormulaParser.parse("2(CH2)3O[-1]");
        assertEquals(0, new BigDecimal(12).compareTo(mf.toMultiset().multiplicity(FormulaAtom.HYDROGEN)));
        assertEquals(0, BigDecimal.ONE.negate().compareTo(mf.fragments().get(0).bonusCharge()));
    }

    @Test
    void rejectsInvalidText() {
        for (String f : new String[] {"", "c2", "C2)", "(C", "C.", "[C"}) {
            assertThrows(InvalidFormulaException.class, () -> MolecularFormulaParser.parse(f), f);
        }
    }

    @Test
    void readsIsotopeGroups() {
        // the format the formula input documents: [13CH3](CH2)2[CH3], butane labelled at one end
        MolecularFormula mf = MolecularFormulaParser.parse("[13CH3](CH2)2[CH3]");
        assertEquals("C3[13C]H10", mf.toString());
    }
}
