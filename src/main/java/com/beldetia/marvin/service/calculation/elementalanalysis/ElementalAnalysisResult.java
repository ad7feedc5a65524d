/*
 * Holds the outcome of an elemental analysis as a mutable Lombok bean, with Swagger schema text on
 * some fields for generated API documentation.
 */
package com.beldetia.marvin.service.calculation.elementalanalysis;

import com.beldetia.marvin.service.calculation.AtomNumberIsotopeCountTriplet;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode and toString, plus an all-args constructor
 * whose parameters follow field declaration order, so reordering or inserting fields changes that
 * constructor's signature for every caller.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Represents the elemental analysis result of a molecule.")
public class ElementalAnalysisResult {

    /**
     * All fields are object types, so an instance from the no-args constructor has every field
     * null until its setter is called.
     */
    @Schema(description = "average molecular mass calculated from the standard atomic weights", example = "149.135")
    private Double mass;

    @Schema(description = "monoisotopic mass calculated from the weights of the most abundant natural isotopes of the elements", example = "")
    private Double exactMass;

    @Schema(description = "chemical formula of the molecule according to the Hill system", example = "C7H5NaO2")
    private String formula;

    private String formalChargeFormula;

    private String isotopeFormula;

    private String isotopeFormalChargeFormula;

    private String dotDisconnectedFormula;

    private String dotDisconnectedFormalChargeFormula;

    private String dotDisconnectedIsotopeFormula;

    private String dotDisconnectedIsotopeFormalChargeFormula;

    private String groupedDotDisconnectedFormula;

    private String composition;

    private String isotopeComposition;

    private List<List<BigDecimal>> isotopeDistribution;

    private Integer allAtomCount;

    private Map<Integer, Integer> atomCounts;

    private List<AtomNumberIsotopeCountTriplet> isotopeCount;
}
