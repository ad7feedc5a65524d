package com.beldetia.marvin.service.clean;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of cleaning one entry of a batch: the cleaned structure on success, the error message
 * otherwise.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CleanBatchResult {

    @Schema(description = "the cleaned structure, null when the entry failed")
    private String structure;

    @Schema(description = "whether the entry could be cleaned")
    private boolean success;

    @Schema(description = "empty on success, the error message otherwise")
    private String message;
}
