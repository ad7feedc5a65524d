/*
 * Response of the solubility calculation, holding the intrinsic solubility, the unit label and the
 * list of pH-dependent entries.
 */
package com.beldetia.marvin.service.calculation.solubility;

import com.beldetia.marvin.service.calculation.ph.DoublePhEntry;
import com.beldetia.marvin.service.util.TwoDigitDoubleConverter;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class SolubilityResult {
    /**
     * Serialized through TwoDigitDoubleConverter, whereas the pH-dependent values are already
     * rounded to the request's precision in SolubilityCalculator.
     */
    @JsonSerialize(converter = TwoDigitDoubleConverter.class)
    @Schema(description = "the solubility that can be measured after the equilibrium of solution " +
                "between the dissolved and the solid state is reached at a pH where the compound is fully neutral")
    private double intrinsicSolubility;

    /**
     * Holds the unit's display label, such as "mM", not the enum constant name.
     */
    @Schema
    private String unit;

    /**
     * Null when the request had no pH sequence.
     */
    @Schema
    private List<DoublePhEntry> phDependentSolubilities;
}
