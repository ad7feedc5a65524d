package com.beldetia.marvin.service.markush;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;

import org.junit.jupiter.api.Test;

class ChemTermFilterTest {

    @Test
    void keepsMoleculesTheExpressionHoldsFor() throws Exception {
        ChemTermFilter filter = new ChemTermFilter("mass() < 50 && atomCount(\"O\") == 1 || formula() == \"CH4\"");
        assertTrue(filter.test(MolImporter.importMol("CCO", "smiles")));
        assertFalse(filter.test(MolImporter.importMol("CCCCO", "smiles")));
        assertFalse(filter.test(MolImporter.importMol("CC", "smiles")));
        assertTrue(filter.test(MolImporter.importMol("C", "smiles")));
    }

    @Test
    void rejectsBadExpressions() throws Exception {
        assertThrows(ChemTermFilter.ExpressionParseException.class, () -> new ChemTermFilter("mass( < 3"));
        assertThrows(ChemTermFilter.ExpressionParseException.class, () -> new ChemTermFilter("noSuchFunction()"));
        ChemTermFilter notBoolean = new ChemTermFilter("mass() + 1");
        assertThrows(ChemTermFilter.ExpressionResultIsNotABooleanException.class,
                () -> notBoolean.test(MolImporter.importMol("C", "smiles")));
    }
}
