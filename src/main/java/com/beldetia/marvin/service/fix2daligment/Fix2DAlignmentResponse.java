/*
 * Holds the fixed molecule text returned by the single-molecule fix call.
 */
package com.beldetia.marvin.service.fix2daligment;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * With NON_NULL, a null structure is left out of the serialized JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@NoArgsConstructor
@Schema(description = "Object that represents a cleaned molecule without rearrangement")
public class Fix2DAlignmentResponse {
	
	@Schema(description = "a plain text molecule.")
	private String structure;
}
