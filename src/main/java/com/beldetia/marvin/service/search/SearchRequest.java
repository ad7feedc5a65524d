/*
 * Request body for a prefix search; unknown JSON fields are ignored, an absent prefix stays empty
 * and an absent limit is zero.
 */
package com.beldetia.marvin.service.search;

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
public class SearchRequest {

  /**
   * In SearchService an empty prefix matches every dictionary entry, because every string starts
   * with the empty string.
   */
  @Schema(example = "aspirin", required = true, description = "The search value")
  private String prefix = "";

  @Schema(example = "5", required = true, description = "The size of the returned collection")
  private int limit;
}
