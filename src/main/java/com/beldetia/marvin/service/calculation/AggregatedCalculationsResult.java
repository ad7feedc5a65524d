/*
 * Collects the outcomes of up to five calculators into one JSON object, each under a key taken
 * from CalculatorNames. Each slot is an OptionalResult that holds either that calculator's result
 * or its error. NON_NULL leaves out any slot that is still null, so only calculators that were set
 * appear in the output.
 */
package com.beldetia.marvin.service.calculation;

import com.beldetia.marvin.service.calculation.logp.LogPResult;
import com.beldetia.marvin.service.calculation.partialelementalanalysis.PartialElementalAnalysisResult;
import com.beldetia.marvin.service.calculation.pka.PKAResult;
import com.beldetia.marvin.service.calculation.psa.PolarSurfaceAreaResult;
import com.beldetia.marvin.service.calculation.solubility.SolubilityResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Schema(description = "Aggregated result of multiple calculations")
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AggregatedCalculationsResult {

    /**
     * Field names differ from the JSON keys; the annotation value, not the field name, decides the
     * key.
     */
    @JsonProperty(CalculatorNames.ELEMENTAL_ANALYSIS)
    private OptionalResult<PartialElementalAnalysisResult> elementalAnalyserResult;

    @JsonProperty(CalculatorNames.LOGP)
    private OptionalResult<LogPResult> logPResult;

    @JsonProperty(CalculatorNames.PKA)
    private OptionalResult<PKAResult> pkaResult;

    @JsonProperty(CalculatorNames.POLAR_SURFACE_AREA)
    private OptionalResult<PolarSurfaceAreaResult> polarSurfaceAreaResult;

    @JsonProperty(CalculatorNames.SOLUBILITY)
    private OptionalResult<SolubilityResult> solubilityResult;

}
