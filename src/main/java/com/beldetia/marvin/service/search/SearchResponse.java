/*
 * Response body holding the prefix search hits under the JSON key searchResults; unknown fields
 * are ignored when the body is read back.
 */
package com.beldetia.marvin.service.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponse {

  /**
   * Hits arrive in the dictionary's descending priority order and include only names that
   * converted to a structure.
   */
  @Schema(description = "Results returned from prefix based search")
  @JsonProperty("searchResults")
  List<SearchResult> searchResults;
}
