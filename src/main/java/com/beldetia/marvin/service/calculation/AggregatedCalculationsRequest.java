package com.beldetia.marvin.service.calculation;

import com.beldetia.marvin.service.calculation.logp.LogPRequest;
import com.beldetia.marvin.service.calculation.partialelementalanalysis.PartialElementalAnalysisRequest;
import com.beldetia.marvin.service.calculation.pka.PKARequest;
import com.beldetia.marvin.service.calculation.psa.PolarSurfaceAreaRequest;
import com.beldetia.marvin.service.calculation.solubility.SolubilityRequest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One structure and the calculations to run on it; each calculation runs only when its request is
 * present.
 */
@Schema(description = "Structure with the calculations to perform on it")
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AggregatedCalculationsRequest {

    @Schema(required = true, description = "a plain text molecule", example = "CCO")
    private String structure;

    @Schema(description = "the input format and options, detected when omitted", example = "smiles")
    private String inputFormat;

    @Schema(description = "Unique identifiers of the atoms the elemental analysis is restricted to")
    private Set<String> uids;

    @Schema(required = true, description = "the calculations to perform")
    private CalculationRequests calculations;

    /**
     * Each request serializes under its calculator name, as the results do.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CalculationRequests {

        @JsonProperty(CalculatorNames.ELEMENTAL_ANALYSIS)
        private PartialElementalAnalysisRequest elementalAnalyserRequest;

        @JsonProperty(CalculatorNames.LOGP)
        private LogPRequest logPRequest;

        @JsonProperty(CalculatorNames.PKA)
        private PKARequest pkaRequest;

        @JsonProperty(CalculatorNames.POLAR_SURFACE_AREA)
        private PolarSurfaceAreaRequest polarSurfaceAreaRequest;

        @JsonProperty(CalculatorNames.SOLUBILITY)
        private SolubilityRequest solubilityRequest;
    }
}
