package com.beldetia.marvin.service.calculation.partialelementalanalysis;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Counts and masses cover only the selected atoms, not the whole molecule.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PartialElementalAnalysisResult {
    /**
     * Number of (selected) atoms in the molecule
     */
    private Integer atomCount;
    /**
     * Average mass of the molecule
     */
    private Double mass;
    /**
     * Exact mass of the molecule
     */
    private Double exactMass;
    /**
     * Formula of the molecule without taking charges into account
     */
    private String formula;
    /**
     * Sum of all formal atomic charges
     */
    private Integer charge;
    /**
     * Number of radical electrons in the molecule
     */
    private Integer radical;
    /**
     * Distribution of natural isotopes in the molecule
     */
    private List<List<BigDecimal>> isotopeDistribution;
    /**
     * Number of selected natural isotopes and their total amounts in the molecule
     */

    private Map<FormulaAtom, BigDecimal> isotopeComposition;

}
