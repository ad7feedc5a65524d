/*
 * Request body for the solubility calculation: an optional pH sequence that turns on pH-dependent
 * results, the output unit, and the rounding precision for the pH entries.
 */
package com.beldetia.marvin.service.calculation.solubility;

import com.beldetia.marvin.service.calculation.ph.PhSequence;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema
public class SolubilityRequest {
    @Schema(required = false)
    private PhSequence phSequence = null;

    @Schema(required = false,
            description = "Unit to express solubility (default is milliMolar)",
            example = "MM",
            allowableValues = "NM, UM, MM, LOGS, MGPERML, MOLPERL"
    )
    private SolubilityUnits unit = SolubilityUnits.MM;

    /**
     * Precision is the BigDecimal scale applied to each pH-dependent value; the intrinsic value is
     * not rounded with it.
     */
    @Schema(required = false,
            description = "Precision of the solubility values. Default value: 2",
            example = "2"
    )
    private int precision = 2;
}
