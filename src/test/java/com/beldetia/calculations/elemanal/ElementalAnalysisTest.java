package com.beldetia.calculations.elemanal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.factory.ElementalAnalysisFactory;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import beldetia.formats.MolImporter;

class ElementalAnalysisTest {

    private static final ChemicalElement C = new ChemicalElement(6, "C", new BigDecimal("12.011"), 0);
    private static final ChemicalElement H = new ChemicalElement(1, "H", new BigDecimal("1.008"), 0);
    private static final ChemicalElement O = new ChemicalElement(8, "O", new BigDecimal("15.999"), 0);
    private static final ChemicalElement O_MINUS = new ChemicalElement(8, "O", new BigDecimal("15.999"), -1);
    private static final ChemicalElement NA_PLUS = new ChemicalElement(11, "Na", new BigDecimal("22.990"), 1);

    private static FormulaFragment fragment(Object... symbolChargeCount) {
        ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
        for (int i = 0; i < symbolChargeCount.length; i += 3) {
            atoms.add(FormulaAtom.from((String) symbolChargeCount[i], (Integer) symbolChargeCount[i + 1]),
                    BigDecimal.valueOf((Integer) symbolChargeCount[i + 2]));
        }
        return new FormulaFragment(new FormulaAtomGroup(atoms.build()));
    }

    @Test
    void ethanolFormulaAndMass() {
        RealMultiset<ElementalAnalysisAtom> atoms = ImmutableRealMultiset.<ElementalAnalysisAtom>builder()
                .add(new ElementalAnalysisAtom(O), BigDecimal.ONE)
                .add(new ElementalAnalysisAtom(C), BigDecimal.valueOf(2))
                .add(new ElementalAnalysisAtom(H), BigDecimal.valueOf(6))
                .build();
        ElementalAnalysis ea = new ElementalAnalysisImpl(null, atoms,
                new MolecularFormula(fragment("O", 0, 1, "C", 0, 2, "H", 0, 6)));

        assertEquals("C2H6O", ea.formula());
        assertEquals(new BigDecimal("46.069"), ea.mass());
        assertEquals(new BigDecimal("9"), ea.atomCount());
        assertEquals(new BigDecimal("2"), ea.atomCount(6));
    }

    @Test
    void saltFormulaWithFormalChargesAndChargeCorrectedMass() {
        // Sodium acetate: Na+ . CH3COO-
        RealMultiset<ElementalAnalysisAtom> atoms = ImmutableRealMultiset.<ElementalAnalysisAtom>builder()
                .add(new ElementalAnalysisAtom(NA_PLUS), BigDecimal.ONE)
                .add(new ElementalAnalysisAtom(C), BigDecimal.valueOf(2))
                .add(new ElementalAnalysisAtom(H), BigDecimal.valueOf(3))
                .add(new ElementalAnalysisAtom(O), BigDecimal.ONE)
                .add(new ElementalAnalysisAtom(O_MINUS), BigDecimal.ONE)
                .build();
        MolecularFormula formula = new MolecularFormula(List.of(
                fragment("C", 0, 2, "H", 0, 3, "O", 0, 1, "O", -1, 1),
                fragment("Na", 1, 1)));
        ElementalAnalysis ea = new ElementalAnalysisImpl(null, atoms, formula);

        assertEquals("C2H3O2[-].Na[+]", ea.formula(FormulaGenerationRule.FORMAL_CHARGE,
                FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS));
        assertEquals("C2H3NaO2", ea.formula(FormulaGenerationRule.FORMAL_CHARGE));
        assertEquals(BigDecimal.ZERO, ea.formalCharge());
        // 2*12.011 + 3*1.008 + 2*15.999 + 22.990, the electron masses of +1 and -1 cancel
        assertEquals(new BigDecimal("82.034"), ea.mass());
    }

    @Test
    void partialAnalysisOfTwoFragmentsKeepsTheSelectedAtoms() throws Exception {
        ElementalAnalysis ea = ElementalAnalysisFactory.createAnalysis(MolImporter.importMol("CCO.N"), Set.of(2, 3), false);
        assertEquals("H4NO", ea.formula());
        // a fragment with none of the selected atoms adds nothing to the formula, not even a dot
        ElementalAnalysis ethanolOnly = ElementalAnalysisFactory.createAnalysis(MolImporter.importMol("CCO.N"), Set.of(0, 1, 2), false);
        assertEquals("C2H6O", ethanolOnly.formula(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS));
    }
}
