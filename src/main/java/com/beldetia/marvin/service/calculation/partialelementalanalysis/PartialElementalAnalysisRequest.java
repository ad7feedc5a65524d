/*
 * Empty options type for partial elemental analysis; Jackson ignores unknown JSON properties, so
 * extra fields are dropped.
 */
package com.beldetia.marvin.service.calculation.partialelementalanalysis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema
public class PartialElementalAnalysisRequest {
}
