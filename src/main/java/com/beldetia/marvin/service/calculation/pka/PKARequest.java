/*
 * Options for a pKa calculation, read from JSON with unknown keys ignored. Every field has a
 * default, so an empty body gives the pKa type at 298.0, a macro calculation, limits from -20 to
 * 10 and a dynamic prefix.
 */
package com.beldetia.marvin.service.calculation.pka;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Schema
@Data
public class PKARequest {

    /**
     * Holds comma-separated type names; validation rejects null.
     */
    @NotNull
    @Schema(example = "pKa, acidic, basic")
    private String types = "pKa";
    @Schema(example = "298.0")
    private Double temperature = 298.0;
    @Schema(example = "false", description = "Sets micro pKa calculation. Default: <code>false</code> (macro pKa calculation).")
    private boolean micro = false;
    @Schema(example = "-20.0")
    @JsonProperty("pKaLowerLimit")
    private Double pKaLowerLimit = -20d;
    @Schema(example = "10.0")
    @JsonProperty("pKaUpperLimit")
    private Double pKaUpperLimit = 10d;
    @Schema(example = "DYNAMIC")
    private Prefix prefix = Prefix.DYNAMIC;

    public enum Prefix {
        STATIC, DYNAMIC
    }
}
