/*
 * Request body that describes a pH range by its lower bound, upper bound and step, with defaults
 * of 1.5 to 7.4 in steps of 0.1. Validation requires both bounds to be non-negative and the step
 * to be strictly positive; nothing here checks that the lower bound lies below the upper one.
 */
package com.beldetia.marvin.service.calculation.ph;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Schema
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PhSequence {

    @PositiveOrZero
    @JsonProperty("pHLower")
    @Schema(example = "1.5")
    private Double pHLower = 1.5;
    @PositiveOrZero
    @JsonProperty("pHUpper")
    @Schema(example = "7.4")
    private Double pHUpper = 7.4;
    @Positive
    @JsonProperty("pHStep")
    @Schema(example = "0.1")
    private Double pHStep = 0.1;

}
