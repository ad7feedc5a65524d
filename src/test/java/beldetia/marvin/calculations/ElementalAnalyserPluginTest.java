package beldetia.marvin.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class ElementalAnalyserPluginTest {

    @Test
    void freeElementalAnalysisRuns() throws PluginException {
        ElementalAnalyserPlugin plugin = new ElementalAnalyserPlugin();
        plugin.setMolecule(CalculatorPluginTest.ethanol());
        assertEquals(true, plugin.run());
        assertEquals("C2H6O", plugin.getFormula());
        assertEquals(46.07, plugin.getMass(), 0.01);
    }

    @Test
    void hydrateFormulaReadsTheDotAsFragmentSeparator() throws PluginException {
        ElementalAnalyserPlugin plugin = new ElementalAnalyserPlugin();
        plugin.setMolecule("CuSO4.5H2O");
        plugin.run();
        assertEquals("CuH10O9S", plugin.getFormula());
        assertEquals(249.68, plugin.getMass(), 0.01);
        plugin.setMolecule("Ca(OH)2.2H2O");
        plugin.run();
        assertEquals("CaH6O4", plugin.getFormula());
    }

    @Test
    void dotDisconnectedFormulaKeepsFractionalCounts() throws PluginException {
        ElementalAnalyserPlugin plugin = new ElementalAnalyserPlugin();
        plugin.setMolecule("C(1.5)H3.H2O");
        plugin.run();
        assertEquals("C(1.5)H3.H2O", plugin.getDotDisconnectedFormula());
        assertEquals("C(1.5)H3.H2O", plugin.getGroupedDotDisconnectedFormula());
    }

    @Test
    void pseudoAtomFormulaIsRecognizedOnRequest() throws PluginException {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6);
        MolAtom pseudo = new MolAtom(136);
        pseudo.setAliasstr("CH3");
        m.add(c);
        m.add(pseudo);
        m.add(new MolBond(c, pseudo));
        ElementalAnalyserPlugin plugin = new ElementalAnalyserPlugin();
        PluginException e = assertThrows(PluginException.class, () -> plugin.setMolecule(m));
        assertEquals("Calculation result is not defined for molecules with pseudo atoms.", e.getMessage());
        plugin.setFormulaRecognition(true);
        plugin.setMolecule(m);
        plugin.run();
        assertEquals("C2H6", plugin.getFormula());
    }
}
