package com.beldetia.marvin.service.fix2daligment;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Results of a batch fix, in the order of the request structures.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Fix2DAlignmentBatchResponse {

    @Schema(description = "one result per structure, in request order")
    private List<Fix2DAlignmentBatchResult> results;
}
