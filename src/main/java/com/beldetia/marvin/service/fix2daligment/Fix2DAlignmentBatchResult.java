package com.beldetia.marvin.service.fix2daligment;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of fixing one structure of a batch.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Fix2DAlignmentBatchResult {

    @Schema(description = "the fixed structure, null when it failed")
    private String structure;

    @Schema(description = "whether the structure could be fixed")
    private boolean success;

    @Schema(description = "empty on success, the error message otherwise")
    private String message;
}
