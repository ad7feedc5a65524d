/*
 * Request body for the polar surface area calculation, read from JSON by Jackson and documented
 * with Swagger schema annotations. PolarSurfaceAreaCalculator.setParameters hands its three
 * options to TPSAPlugin.
 */
package com.beldetia.marvin.service.calculation.psa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Unknown JSON properties are ignored instead of failing deserialization. The field initializers
 * supply defaults only through the no-argument constructor; the all-arguments constructor takes
 * every value exactly as passed.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema(
        description = "Polar surface area (PSA) is formed by the polar atoms of the molecule. It is a descriptor that" +
                " shows good correlation with passive molecular transport through membranes. The TPSA value can be" +
                " calculated both for the neutral form and the major microspecies."
)
public class PolarSurfaceAreaRequest {
    @Schema(
            required = false,
            description = "If set to true (default), it excludes phosphorus atoms from calculation",
            example = "true"
    )
    private Boolean excludePhosphorus = true;

    @Schema(
            required = false,
            description = "If set to true (default), it excludes sulfur atoms from calculation",
            example = "true"
    )
    private Boolean excludeSulfur = true;

    /**
     * The explicit JSON name keeps the property spelled "pH". Without it, Jackson would derive
     * "ph" from the generated getPH accessor.
     */
    @Schema(required = false,
            example = "7.4",
            description = "Sets the pH: major microspecies on given pH is taken as input molecule." +
                    " If set to null (default), then the input molecule is taken as it is.")
    @JsonProperty("pH")
    private Double pH = null;

}
