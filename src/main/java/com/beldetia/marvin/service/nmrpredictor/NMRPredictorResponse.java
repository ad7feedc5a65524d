/*
 * Holds the result of an NMR prediction for JSON output, with Lombok generating the accessors and
 * both constructors. Jackson leaves out any field that is null, so optional parts such as the
 * frequency simply vanish from the payload.
 */
package com.beldetia.marvin.service.nmrpredictor;

import beldetia.calculations.nmr.NMRSpectrum;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(
        description = "Representation of an MMR prediction response"
)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NMRPredictorResponse {

    /**
     * Built from the distinct atom indices found across all multiplets, kept in first-seen order.
     */
    @Schema(description = "A list of all atom references that appear in any of the multiplets")
    private List<AtomReference> atomReferences;

    @Schema(description = "the NMR active nucleus (H1/13C).")
    private NMRSpectrum.Nucleus nucleus;

    @Schema(description = "the unit (ppm/Hz)")
    private NMRSpectrum.Unit unit;

    /**
     * Stays null, and so is omitted from the JSON, unless the requested unit is Hz.
     */
    @Schema(description = "the frequency in MHz")
    private Double frequency;

    @Schema(description = "the multiplets of the NMR calculation")
    private List<Multiplet> multiplets;

    @Schema(description = "the x-y point pairs of the NMR spectrum")
    private double[][] xy;

    @Schema(description = "The structure returned from NMR spectrum in CXON format")
    private String structure;

}
