/*
 * Response for the polar surface area calculation: the computed area and a unit label that
 * defaults to square ångströms.
 */
package com.beldetia.marvin.service.calculation.psa;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PolarSurfaceAreaResult {
    @Schema
    private Double polarSurfaceArea;

    @Schema
    private String unit = "Å²";
}
