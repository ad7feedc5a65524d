/*
 * Holds the outcome of a logP calculation: the overall value and a per-atom list, which stays null
 * unless increments were requested.
 */
package com.beldetia.marvin.service.calculation.logp;

import com.beldetia.marvin.service.calculation.DoubleAtomEntry;
import com.beldetia.marvin.service.util.TwoDigitDoubleConverter;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogPResult {

    /**
     * Jackson applies TwoDigitDoubleConverter when writing logP, so output precision is set there,
     * not in the stored Double.
     */
    @JsonSerialize(converter = TwoDigitDoubleConverter.class)
    @Schema(description = "The logP value calculated")
    private Double logP;

    @Schema(description = "List of logP values of the individual atoms")
    private List<DoubleAtomEntry> logPByAtom;

}
