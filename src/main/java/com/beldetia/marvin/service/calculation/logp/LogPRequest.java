/*
 * Options for a logP calculation: which method to use and whether per-atom increments are wanted.
 * Lombok generates the accessors and constructors, and OpenAPI schema annotations describe the
 * fields.
 */
package com.beldetia.marvin.service.calculation.logp;

import beldetia.marvin.calculations.LogPMethod;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema
public class LogPRequest {

    /**
     * When the field is absent from the request, BELDETIA is kept.
     */
    @Schema(required = false, description = "Method for calculating logP (BELDETIA or CONSENSUS). Default: BELDETIA", allowableValues = "BELDETIA, CONSENSUS", example = "BELDETIA")
    private LogPMethod method = LogPMethod.BELDETIA;

    /**
     * Defaults to true, so LogPCalculator adds per-atom increments unless this is set to false.
     */
    @Schema(required = false, description = "Enable atomic logP increments calculation.", example = "true")
    private boolean atomIncrements = true;

}
