/*
 * Computes elemental analysis values for a chosen subset of a molecule's atoms and copies them
 * into a PartialElementalAnalysisResult. The structure is imported once, an analysis is built from
 * it and the given indices, and each result field is read from that analysis. Numbers are
 * converted to plain Java types, and the isotope distribution map becomes a list of two-element
 * lists.
 */
package com.beldetia.marvin.service.calculation.partialelementalanalysis;

import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.factory.ElementalAnalysisFactory;
import com.beldetia.marvin.service.calculation.InputStructure;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PartialElementalAnalysisCalculator {

    public static PartialElementalAnalysisResult calculate(
            InputStructure input,
            Set<Integer> indices,
            PartialElementalAnalysisRequest props) {

        final Molecule molecule = input.importMol();
        final ElementalAnalysis analyzer = ElementalAnalysisFactory.createAnalysis(molecule, indices, false);

        PartialElementalAnalysisResult res = new PartialElementalAnalysisResult();
        res.setAtomCount(analyzer.atomCount().intValue());
        res.setMass(analyzer.mass().doubleValue());
        res.setExactMass(analyzer.exactMass().doubleValue());
        // Charge is left out of the formula and reported separately through formalCharge.
        res.setFormula(analyzer.formula(FormulaGenerationRule.IGNORE_CHARGE));
        res.setCharge(analyzer.formalCharge().intValue());
        res.setRadical(analyzer.sumOfRadicals().intValue());
        res.setIsotopeDistribution(fromMapToListOfTuples(analyzer.isotopeDistribution()));
        res.setIsotopeComposition(analyzer.composition());
        return res;
    }

    /**
     * Turns each map entry into a [key, value] list, in the map's iteration order; e.g. {a=b, c=d}
     * becomes [[a, b], [c, d]].
     */
    private static <T> List<List<T>> fromMapToListOfTuples(Map<T, T> mapOfTtoT) {
        return mapOfTtoT.entrySet().stream().map(p -> Lists.newArrayList(p.getKey(), p.getValue())).collect(Collectors.toList());
    }
}
