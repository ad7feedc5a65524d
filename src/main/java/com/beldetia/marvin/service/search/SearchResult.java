/*
 * A single search hit pairing a dictionary name with the structure converted from it.
 */
package com.beldetia.marvin.service.search;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SearchResult {

  @Schema(example = "Aspirin",
      description = "Name of one of the elements within a search result")
  String name;
  /**
   * Holds the name converted to cxon output; SearchService drops any hit where this stays null.
   */
  @Schema(example = "1",
      description = "Priority of one of the elements within a search result")

  String structure;
}
